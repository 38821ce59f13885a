package com.evnovio.gudariwallet.i18n

/**
 * Basque — Euskera.
 */
val EuStrings = AppStrings(
    // Global
    receive = "Jaso",
    send    = "Bidali",
    scan    = "Eskaneatu",
    done    = "Itxi",

    clipboardPrefixBolt11 = "Faktura arbelean aurkitu da",
    clipboardPrefixLnurl  = "LNURL arbelean aurkitu da",
    clipboardPrefixLnAddr = "Lightning helbidea arbelean aurkitu da",
    clipboardPrefixBip21  = "Ordainketa arbelean aurkitu da",
    clipboardAction       = "Sakatu irekitzeko",
    clipboardActionBip21 = "Sakatu ordaintzeko",

    nfcDetectedBolt11 = "Faktura NFC bidez aurkitu da",
    nfcDetectedLnurl  = "LNURL NFC bidez aurkitu da",
    nfcDetectedLnAddr = "Lightning helbidea NFC bidez aurkitu da",
    nfcDetectedBip21  = "Ordainketa NFC bidez aurkitu da",
    nfcActionInvoice       = "Sakatu irekitzeko",
    nfcActionBip21         = "Sakatu ordaintzeko",

    // Home screen
    balanceLoading = "Saldoa kargatzen…",
    balanceUnit    = "sat",
    hideBalance    = "Ezkutatu saldoa",
    showBalance    = "Erakutsi saldoa",
    changeCurrency = "Aldatu moneta",
    showFiat       = "+ Erakutsi fiat",

    lastUpdated  = { time -> "Eguneratua $time" },
    justNow      = "orain bertan",
    minutesAgo   = { min -> "duela $min minutu" },
    todayAt      = { time -> "${time}-etan" },

    // Transaction history
    history = "Historia",

    // Currency picker
    currencyPickerTitle      = "Hautatu moneta",
    currencyUnitSats         = "Bat ere ez",
    currencyUnitSatsSub      = "Ezkutatu fiat baliokidea",
    currencyUnitFiatSelected = "Hautatuta",
    currencySearchHint       = "Bilatu…",
    currencySearchEmpty      = "Ez dago monetarik erabilgarri",
    currencySearchNoMatch    = { query -> "Ez dago \"$query\" batekin bat datorren monetarik" },

    // Home info banners
    bannerRefreshError = "Ezin izan da freskatu — arrastatu behera berriro saiatzeko",
    bannerLoadError    = "Ezin izan da saldoa kargatu — arrastatu behera berriro saiatzeko",

    // Error pause dialog
    errorPauseDismiss = "Utzi",
    errorPauseRetry   = "Saiatu berriro",

    // Receive screen
    invoiceStepAmountLabel  = "Zenbatekoa",
    invoiceAmountNextBtn    = "Hurrengoa",
    invoiceStepBackBtn      = "← Atzera",

    invoiceSuccess          = "Eginda",
    invoiceSuccessDetails   = "Xehetasunak",
    invoiceAmountRequired   = "Sartu zenbateko baliogarri bat",
    invoicePreAmounts       = { sats -> "$sats sat" },

    // Lightning address
    lnAddressTitle       = "Jaso",
    lnAddressError       = "Errorea",
    lnAddressQrDesc      = "Lightning helbidearen QR kodea",
    lnAddressAddrLabel   = "Lightning helbidea",
    lnAddressShareDesc   = "Partekatu Lightning helbidea",

    // Generate invoice (Receive screen)
    genInvoiceQrDesc         = "Lightning fakturaren QR kodea",
    genInvoiceInvoiceLabel   = "Faktura",
    genInvoiceShareDesc      = "Partekatu faktura",
    genInvoiceAmountLabel    = "Zenbatekoa (sat)",
    genInvoiceAmountFiatDiv  = { min, max -> "$min – $max sat" },
    genInvoiceCommentLabel   = "Oharra (aukerakoa)",
    genInvoiceCommentPlaceholder = "Zertarako da hau?",
    genInvoiceGeneratingBtn  = "Faktura sortzen…",
    genInvoiceCreateBtn      = "Sortu faktura",
    genInvoicePending        = "Zain…",
    genInvoiceTimedOut       = "Faktura iraungita",
    genInvoiceNewBtn         = "Faktura berria",

    // LNURL withdraw
    withdrawButtonLabel      = "Atera hemendik:",
    withdrawMinLabel         = { min -> "Gutxienekoa $min sat da" },
    withdrawMaxLabel         = { max -> "Gehienekoa $max sat da" },
    withdrawBtn              = "Atera",
    withdrawBtnAmount        = { amount -> "Atera $amount sat" },
    withdrawSuccess          = "Ordainketa jasota!",
    withdrawReducelauncht    = "Murriztu distira",
    withdrawRestoreBtn       = "Handitu distira",
    withdrawShareDesc        = "Partekatu",
    withdrawCopyDesc         = "Kopiatu",
    withdrawStopNfc          = "Gelditu NFC partekatzea",
    withdrawShareNfc         = "Partekatu NFC bidez",
    withdrawInvoiceError     = "Ezin izan da faktura sortu",
    withdrawInvoiceRejected  = "Ateratzeko zerbitzuak faktura baztertu du",
    withdrawWithdrawFailed   = "Ateratzeak huts egin du",
    withdrawAmountFormat     = { sats -> "$sats sat" },

    // Pay / Send screen
    payTitle                = "Bidali",
    payPasteButton       = "Itsatsi",
    payResolveBtn           = "Jarraitu",
    payClearBtn      = "Garbitu",
    paySendAnotherBtn = "Bidali beste bat",
    payInputHint            = "Faktura, LNURL edo Lightning helbidea",
    payInputPlaceholder     = "lnbc… / lnurl1… / erabiltzailea@domeinua.com",
    payNfcGuide             = "Ukitu NFC gailua faktura jasotzeko",
    payResolving            = "Ebazten…",
    payInProgress           = "Ordainketa bidaltzen…",
    paySlowTitle            = "Ohikoa baino gehiago ari da irauten",
    paySlowBody             = "Zure ordainketa bidean dago oraindik. Baliteke atxikitako faktura bat izatea, hartzaileak prest dagoenean kitatzekoa. Jakinarazpen bat jasoko duzu burutzen denean — pantaila hau segurtasunez utzi dezakezu.",
    paySlowDismiss          = "Utzi",
    paySuccessTitle  = "Ordainketa bidalita!",
    paySuccessAmount = { sats -> "$sats sat" },
    paySuccessFiat   = { fiatStr -> "≈ $fiatStr" },
    paySuccessNoFee  = "Komisiorik gabe",
    paySuccessForwarded = { sats, ppmSuffix -> "Bideratze-komisioa: $sats sat$ppmSuffix" },

    payDetailsTitle   = "Fakturaren xehetasunak",
    payDetailsPaying  = { label -> "Ordaintzen: $label" },
    payDetailsAmount  = { sats -> "$sats sat" },
    payDetailsAmountFiat = { sats, fiat -> "$sats sat  ·  $fiat" },
    payDetailsMemo    = "Oharra",
    payDetailsPayee   = "Helmuga",
    payDetailsCreated = "Sortua",
    payDetailsExpires = "Iraungitzen da",
    payDetailsHash    = "Hash",
    payDetailsInvoice = "Faktura",
    payDetailsExpired = "Iraungita",

    payTimeSeconds  = { s -> "${s}s" },
    payTimeMinSec   = { m, s -> "${m}m ${s}s" },
    payTimeHourMin  = { h, m -> "${h}h ${m}m" },
    payTimeYesterday = { time -> "Atzo, $time" },
    payTimeToday    = { time -> "Gaur, $time" },

    payConfirmInvoice = { sats -> "Ordaindu $sats sat" },
    payConfirmInvoiceFiat = { sats, fiat -> "Ordaindu $sats sat  ·  $fiat" },
    payConfirmSend    = { sats -> "Bidali $sats sat" },
    payConfirmLightningAddr = { sats, label -> "Bidali $sats sat $label-i" },
    payRangeSub       = { min, max -> "Sartu ${min} eta ${max} sat arteko zenbatekoa" },
    payRangeSubFiat   = { minFiat, maxFiat -> "$minFiat – $maxFiat" },
    payRangeSubFull   = { min, max, minFiat, maxFiat -> "$min – $max sat  ·  $minFiat – $maxFiat" },
    payCommentHint    = { max -> "Iruzkina (aukerakoa, gehienez $max karaktere)" },
    payCommentCounter = { current, max -> "$current/$max" },
    payConfirmAmount     = { sats -> "Ordaindu $sats sat" },
    payConfirmAmountFiat = { sats, fiat -> "Ordaindu $sats sat  ·  $fiat" },

    paySuccessDetailsPayeeNote = { node -> "Faktura honek ordainketa $node-k kudeatutako kanal pribatu baten bidez behartu du." },

    // Route costs
    payRouteHighFeeTitle    = "Bideratze-komisio altuak fakturan",
    payRouteRaisedFeeTitle  = "Bideratze-komisio igoak fakturan",
    payRouteEffectiveFee    = { effectivePpm, worstPpm -> "Komisio-tasa efektiboa: $effectivePpm ppm ($worstPpm ppm)" },
    payRouteEffectiveFeeMpp = { effectivePpm, worstPpm, baseLabel -> "Komisio-tasa efektiboa: $effectivePpm ppm ($worstPpm ppm + $baseLabel oinarria)" },
    payRouteExtraFee        = { sats -> "Ordainketa honetako komisio gehigarri estimatua: ~$sats sat" },
    payRouteHintHops        = "Ibilbide-aholku pribatuko salto-puntuak",
    payRouteWorstHopSub     = { ppm, baseLabel -> "$ppm ppm · $baseLabel oinarria" },

    // Pay — resolve errors
    assistLnurlAuthErr       = "Lightning Saio-hasiera (LNURL-auth) oraindik ez da onartzen",
    assistUnknownInputErr    = "Sarrera ezezaguna — itsatsi BOLT-11 faktura, LNURL edo Lightning helbide bat",
    assistPaymentFailed      = "Ordainketak huts egin du",
    assistInvoiceNotReceived = "Ezin izan da faktura hartzailearengandik eskuratu",
    assistInvoiceParseFailed = "Ezin izan da faktura deskodetu",
    nwcAuthFailed            = { msg: CharSequence -> "Autentifikazioak huts egin du: $msg" },
    resolveBitcoin           = "Bitcoin kate-barneko ordainketak ez dira onartzen — partekatu BIP-21 URI bat lightning= parametroarekin",
    resolveLnUrlChannel      = "Kanal-eskaerak (lnurlc) ez dira onartzen",
    resolveCouldNotResolve   = "Ezin izan da helbidea ebatzi",
    resolveEmptyResponse     = "Zerbitzariaren erantzuna hutsik dago",
    resolveUnsupportedType   = { tag -> "Mota onartzen ez dena: $tag" },
    resolvePaymentFailed     = "Ordainketak huts egin du — ezin izan da helbidea berriro eskuratu",

    // Transaction history
    payHistoryTitle   = "Historia",
    payHistoryClose   = "Itxi",
    payHistorySearch  = "Bilatu ordainketak",
    payHistoryFilter  = "Iragazi ordainketak",
    payHistoryRetry   = "Saiatu berriro",
    payHistoryEmpty   = "Oraindik ez dago ordainketarik.",

    // Search bar
    payHistorySearchPlaceholder = "Bilatu transakzioak",
    payHistorySearchHelp        = "Bilaketa-laguntza",
    payHistorySearchPaste       = "Itsatsi",
    payHistorySearchClear       = "Garbitu bilaketa",
    payHistorySearchFilterChip  = { tail -> "bilaketa: …$tail" },
    payHistorySearchFilterClear = "Garbitu bilaketa",

    // Direction filter chips
    payHistoryFilterOutbound      = "Irteerako",
    payHistoryFilterInbound       = "Sarrerako",
    payHistoryFilterClearDirection = "Garbitu norabide-iragazkia",

    // Status filter chips
    payHistoryFilterSuccess  = "Osatuta",
    payHistoryFilterPending  = "Zain",
    payHistoryFilterFailed   = "Huts eginda",
    payHistoryFilterClearStatus = "Kendu egoera-iragazkia",

    // Entry type filter chips
    payHistoryFilterClearType = "Kendu mota-iragazkia",

    // Amount range dialog
    payHistoryFilterAmountTitle  = "Zenbatekoa (sat)",
    payHistoryFilterAmountMin    = "Gutxienekoa",
    payHistoryFilterAmountMax    = "Gehienekoa",
    payHistoryFilterAmountHint   = "sat",
    payHistoryFilterAmountChip   = { min, max -> "$min–$max sat" },
    payHistoryFilterAmountChipMin = { min -> "≥ $min sat" },
    payHistoryFilterAmountChipMax = { max -> "≤ $max sat" },
    payHistoryFilterClearAmount  = "Garbitu zenbateko-iragazkia",

    // Date range dialog
    payHistoryFilterDateThisWeek  = "Aste honetan",
    payHistoryFilterDateThisMonth = "Hilabete honetan",
    payHistoryFilterDateThisYear  = "Urte honetan",
    payHistoryFilterDateTitle    = "Data",
    payHistoryFilterDateFrom     = "Nondik",
    payHistoryFilterDateTo       = "Nora arte",
    payHistoryFilterDateChip     = { from, to -> "$from–$to" },
    payHistoryFilterDateChipFrom = { from -> "$from-tik" },
    payHistoryFilterDateChipTo   = { until -> "$until arte" },
    payHistoryFilterClearDate    = "Garbitu data-iragazkia",

    // Dialog chrome (shared)
    payHistoryDialogOk     = "Ados",
    payHistoryDialogCancel = "Utzi",

    // Filter sheet
    payHistoryFilterSheetTitle    = "Iragazi ordainketak",
    payHistoryFilterDirectionLabel = "Norabidea",
    payHistoryFilterAll           = "Guztiak",
    payHistoryFilterSearchLabel   = "Zer bila dezaket?",
    payHistoryFilterSearchHelp    = "Idatzi hurrengoetako edozein zati ordainketa bat aurkitzeko:",
    payHistoryFilterTermMemo                = "Oharra",
    payHistoryFilterTermMemoDesc            = "Ordainketa bati erantsitako mezua edo deskribapena. Adibidez, \"kafea\" edo \"martxoko alokairua\".",
    payHistoryFilterTermBolt11              = "Faktura",
    payHistoryFilterTermBolt11Desc          = "Ordainketa bat bidaltzeko eskaneatu edo itsatsi zenuen ordainketa-eskaera. Normalean \"lnbc…\" hasierarekin dator. Lehen edo azken karaktere batzuk bakarrik itsats ditzakezu.",
    payHistoryFilterTermPaymentHash         = "Hash",
    payHistoryFilterTermPaymentHashDesc     = "Ordainketa hau Lightning Sarean identifikatzen duen kode bakarra. Erabilgarria norbaitek transakzio zehatz bat berresteko eskatzen dizunean.",
    payHistoryFilterTermPreimage            = "Aurre-irudia",
    payHistoryFilterTermPreimageDesc        = "Ordainketa bat jaso dela frogatzen duen kode sekretua. Ordainketa arrakastaz osatu ondoren bakarrik dago erabilgarri.",
    payHistoryFilterTermAlias               = "Nodo-izengoitia",
    payHistoryFilterTermAliasDesc           = "Ordainketa bidali zenion Lightning nodoaren izena. Adibidez, \"ACINQ\" edo \"Wallet of Satoshi\". Izengoitiak automatikoki ebazten dira irteerako ordainketetan.",
    payHistoryFilterTermNodeId              = "Nodo IDa (gako publikoa)",
    payHistoryFilterTermNodeIdDesc          = "Helmuga-nodoaren gako publikoa. 66 karaktereko hex katea — lehen karaktere batzuk bakarrik itsats ditzakezu.",
    payHistoryFilterSearchHelpNote          = "Balio osoa itsatsi dezakezu edo karaktere gutxi batzuekin bilatu — zati-bat datozenak ere funtzionatzen dute.",
    payHistoryFilterStatusLabel   = "Egoera",
    payHistoryFilterTypeLabel     = "Mota",

    // Status
    statusSuccess  = "Osatuta",
    statusPending  = "Zain",
    statusFailed   = "Huts eginda",
    statusUnknown  = "Ezezaguna",
    txDirectionOut = "Irteerako ordainketa",
    txDirectionIn  = "Sarrerako ordainketa",

    // Generic error / back
    commonBack        = "Atzera",
    loadDetailsFailed = "Ezin izan dira xehetasun osoak kargatu",

    // Transaction details dialog
    txFeeFormat   = { feeSat, fiatPart, ppmPart -> "Komisioa: $feeSat sat$fiatPart$ppmPart" },
    txDetailsTitle  = "Xehetasunak",
    txSectionDate    = "Data",
    txSectionComment = "Oharra",
    txNoComment      = "—",
    txSectionType = "Mota",

    txCommentLabel  = "Iruzkina",
    txSuccessAction = "Arrakasta-ekintza",
    txMessage       = "Mezua",
    txUrl           = "URLa",
    txDescription   = "Deskribapena",

    txViewDetails = "Ikusi xehetasunak ▾",
    txHideDetails = "Ezkutatu xehetasunak ▴",

    txTechnicalSection = "Teknikoa",
    txPaymentHash = "Hash",
    txPreimage    = "Aurre-irudia",
    txDestination = "Helmuga",
    txCopyNodeId  = "Kopiatu nodo IDa",
    txBolt11      = "BOLT11",
    txSentAt      = "Bidalita",
    txReceivedAt  = "Jasota",
    txNoMemo  = "Oharrik gabe",
    txTsPending = "Zain",
    txTsFailed  = "Huts eginda",

    onboarding = OnboardingStrings(
        // LNbits setup screen
        title                 = "Konektatu LNbits-era",
        subtitle              = "Sartu zure LNbits zerbitzariaren URLa eta API gakoak.",
        servidorLabel         = "Zerbitzariaren URLa",
        servidorPlaceholder   = "https://lnbits.example",
        invoiceKeyLabel       = "Faktura gakoa (irakurtzeko soilik)",
        invoiceKeyHelper      = "Ordainketa eskaerak sortzeko erabiltzen da.",
        invoiceKeyPlaceholder = "Itsatsi faktura gakoa",
        adminKeyLabel         = "Administrazio gakoa (bidaltzeko)",
        adminKeyHelper        = "Beharrezkoa da transakzioak bidaltzeko.",
        adminKeyPlaceholder   = "Itsatsi administrazio gakoa",
        showKeys              = "Erakutsi",
        hideKeys              = "Ezkutatu",
        errorAllRequired      = "Eremu guztiak beharrezkoak dira.",
        connecting            = "Konektatu",

        // Common navigation
        back = "Atzera",
        next = "Hurrengoa",
        done = "Eginda",

        // Notifications screen
        notifTitle        = "Egon eguneratuta",
        notifSubtitle     = "Jaso jakinarazpenak berehala transakzio bat jasotzen duzunean.",
        notifEnabledTitle = "Dena prest dago — baimenak emanda daude.",
        notifAllow        = "Baimendu jakinarazpenak",
        notifLaterNote    = "Hau geroago alda dezakezu sistemaren Ezarpenetan.",
        notifEnabled      = "Jakinarazpenak automatikoki gaituta daude zure gailuan.",

        // Battery screen
        bgTitle           = "Atzeko planoko jarduera",
        bgSubtitle        = "Baimendu Gudari Wallet murrizketarik gabe funtzionatzea, jakinarazpenak aplikazioa itxita dagoenean ere irits daitezen.",
        bgOpenSettings    = "Ireki Ezarpenak",
        bgInstructions    = "Sakatu 'Bateria' → 'Murrizketarik gabe'. Hau saltatu eta geroago alda dezakezu.",
        bgNoRestriction   = "Dena prest dago — ez da murrizketarik hauteman.",

        // Sync screen
        syncTitle      = "Transakzioen historia",
        syncSubtitle   = "Deskargatu iraganeko transakzioak konexiorik gabe erabilgarri izateko.",
        syncBtn        = "Sinkronizatu orain",
        syncSkip       = "Saltatu oraingoz",
        syncSchedule   = "Programatu geroago",
        syncWaiting    = "Sinkronizazioa programatuta dago — gailua sarean dagoenean exekutatuko da. Sinkronizazioa amaitutakoan jakinarazpen bat jasoko duzu. Dagoeneko has zaitezke aplikazioa erabiltzen.",
        syncGoToApp    = "Joan aplikaziora →",
        syncRunning    = "Konektatzen...",
        syncProgress   = { fetched, total -> "$fetched / $total transakzio" },
        syncDone       = { total -> "✓  $total transakzio sinkronizatuta" },
        syncReady      = "✓  Sinkronizazioa osatuta",
        syncFailed     = "Sinkronizazioak huts egin du. Berriro saia zaitezke Ezarpenetatik.",

        // Sync schedule dialog
        syncScheduleTitle   = "Programatu sinkronizazioa",
        syncScheduleConfirm = "Programatu",
        syncScheduleCancel  = "Utzi",
    ),
    nwc = com.evnovio.gudariwallet.i18n.NwcStrings(
        back    = "Atzera",
        next    = "Hurrengoa",
        done    = "Eginda",
        cancel  = "Utzi",
        confirm = "Programatu",

        detailsConnection = "Konexioa",
        detailsAppUnknown = "App ezezaguna",
        detailsTitle      = "Xehetasunak",
        detailsConnected    = "Konektatuta",
        detailsLastUsed  = "Azken erabilera",
        detailsExpiry     = "Iraungitze-data",
        detailsPublicKey  = "Gako publikoa",
        detailsNever      = "Inoiz ez",
        detailsNoExpiry   = "Iraungitze-datarik ez",
        detailsExpiredOn  = { date -> "Iraungita · $date" },

        // Connection detail — permissions and budget labels
        detailsPermissions       = "Baimenak",
        detailsBudgets           = "Gastu-aurrekontuak",
        detailsBudgetLabel       = { window -> "$window aurrekontua" },
        detailsBudgetUsedOfTotal = { sats -> "Erabilita: $sats sat" },
        detailsBudgetOf          = { sats -> "$sats satetatik" },
        revoke                   = "Konexioa baliogabetu",
        detailsStatusActive      = "Aktibo",
        detailsStatusExpired     = "Iraungita",

        // Capability labels
        permPayInvoice     = "Fakturak ordaindu",
        permCheckBalance   = "Saldoa ikusi",
        permGetInfo        = "Zorroko informazioa ikusi",
        permMakeInvoice    = "Fakturak sortu",
        permLookupInvoice  = "Fakturak kontsultatu",
        permListTx         = "Transakzio-historia ikusi",
        permSignMessage    = "Mezuak sinatu",

        // Capability group descriptions
        permGroupPayDesc     = "Ordainketak bidali",
        permGroupReceiveDesc = "Fakturak sortu",
        permGroupHistoryDesc = "Egoera eta transakzio-historia kontsultatu",
        permGroupBalanceDesc = "Saldoa eta kontuaren informazioa ikusi",

        // Capability descriptions
        permPayInvoiceDesc     = "Ordainketak bidali",
        permMakeInvoiceDesc    = "Fakturak sortu",
        permLookupInvoiceDesc  = "Fakturaren egoera kontsultatu",
        permListTxDesc         = "Transakzio-historia irakurri",
        permCheckBalanceDesc   = "Zorroko saldoa irakurri",
        permGetInfoDesc        = "Kontuaren informazioa irakurri",

        // Revoke confirm dialog
        revokeConfirmTitle   = "Konexioa baliogabetu?",
        revokeConfirmMessage = "Honek Nostr Wallet Connect gako hau behin betiko baliogabetuko du. Erabiltzen duen edozein aplikaziok sarbidea galduko du.",
        revokeConfirmBtn    = "Baliogabetu",
        revokeConfirmCancel = "Utzi",
    ),
)
