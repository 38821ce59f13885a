package com.evnovio.gudariwallet.i18n

/**
 * Basque — Euskera.
 */
val euStrings = AppStrings(
    // Global
    tabReceive = "Jaso",
    tabSend = "Bidali",
    scanContentDescription = "Eskaneatu",
    dismissContentDescription = "Itxi",

    clipboardInvoiceDetected = "Faktura arbelean aurkitu da",
    clipboardLnurlDetected = "LNURL arbelean aurkitu da",
    clipboardAddressDetected = "Lightning helbidea arbelean aurkitu da",
    clipboardPaymentDetected = "Ordainketa arbelean aurkitu da",
    clipboardTapToOpen    = "Sakatu irekitzeko",
    clipboardTapToPay     = "Sakatu ordaintzeko",

    nfcInvoiceDetected = "Faktura NFC bidez aurkitu da",
    nfcLnurlDetected  = "LNURL NFC bidez aurkitu da",
    nfcAddressDetected = "Lightning helbidea NFC bidez aurkitu da",
    nfcPaymentDetected = "Ordainketa NFC bidez aurkitu da",
    nfcTapToOpen           = "Sakatu irekitzeko",
    nfcTapToPay            = "Sakatu ordaintzeko",

    // Home screen
    loadingBalance = "Saldoa kargatzen…",
    sats           = "sat",
    hideBalance    = "Ezkutatu saldoa",
    revealBalance  = "Erakutsi saldoa",
    changeCurrency = "Aldatu moneta",
    showFiat       = "+ Erakutsi fiat",

    updatedAt    = { time -> "Eguneratua $time" },
    justNow      = "orain bertan",
    minAgo       = { min -> "duela $min minutu" },
    atTime       = { time -> "${time}-etan" },

    // Transaction history
    viewHistory = "Historia",

    // Currency picker
    selectCurrency           = "Hautatu moneta",
    currencyNone             = "Bat ere ez",
    hideFiatEquivalent       = "Ezkutatu fiat baliokidea",
    selected                 = "Hautatuta",
    search                   = "Bilatu…",
    noCurrenciesAvailable    = "Ez dago monetarik erabilgarri",
    noCurrenciesMatch        = { query -> "Ez dago \"$query\" batekin bat datorren monetarik" },

    // Home info banners
    couldNotRefresh    = "Ezin izan da freskatu — arrastatu behera berriro saiatzeko",
    couldNotLoadBalance = "Ezin izan da saldoa kargatu — arrastatu behera berriro saiatzeko",

    // Error pause dialog
    cancel            = "Utzi",
    tryAgain          = "Saiatu berriro",

    // Receive screen
    amount                  = "Zenbatekoa",
    next                    = "Hurrengoa",
    back                    = "← Atzera",

    done                    = "Eginda",
    details                 = "Xehetasunak",
    enterValidAmount        = "Sartu zenbateko baliogarri bat",
    satsUnit                = { sats -> "$sats sat" },

    // Lightning address
    receive              = "Jaso",
    receiveError         = "Errorea",
    lightningAddressQrCode = "Lightning helbidearen QR kodea",
    lightningAddressLabel = "Lightning helbidea",
    shareLightningAddress = "Partekatu Lightning helbidea",

    // Generate invoice (Receive screen)
    lightningInvoiceQrCode   = "Lightning fakturaren QR kodea",
    invoiceLabel             = "Faktura",
    shareInvoice             = "Partekatu faktura",
    amountInSats             = "Zenbatekoa (sat)",
    satsRange                = { min, max -> "$min – $max sat" },
    memoOptional             = "Oharra (aukerakoa)",
    memoPlaceholder          = "Zertarako da hau?",
    creatingInvoice          = "Faktura sortzen…",
    createInvoice            = "Sortu faktura",
    waiting                  = "Zain…",
    invoiceExpired           = "Faktura iraungita",
    newInvoice               = "Faktura berria",

    // LNURL withdraw
    withdrawFrom             = "Atera hemendik:",
    minimumSats              = { min -> "Gutxienekoa $min sat da" },
    maximumSats              = { max -> "Gehienekoa $max sat da" },
    withdrawButton           = "Atera",
    withdrawButtonAmount     = { amount -> "Atera $amount sat" },
    paymentReceived          = "Ordainketa jasota!",
    brightnessReduce         = "Murriztu distira",
    brightnessBoost          = "Handitu distira",
    qrShare                  = "Partekatu",
    qrCopy                   = "Kopiatu",
    qrNfcStop                = "Gelditu NFC partekatzea",
    qrNfcStart               = "Partekatu NFC bidez",
    receiveVmFailedToCreateInvoice = "Ezin izan da faktura sortu",
    receiveVmWithdrawRejected = "Ateratzeko zerbitzuak faktura baztertu du",
    receiveVmWithdrawFailed  = "Ateratzeak huts egin du",
    amountDisplaySats        = { sats -> "$sats sat" },

    // Pay / Send screen
    send                    = "Bidali",
    paste                = "Itsatsi",
    continueButton          = "Jarraitu",
    clear            = "Garbitu",
    sendAnother      = "Bidali beste bat",
    sendInputLabel          = "Faktura, LNURL edo Lightning helbidea",
    sendInputPlaceholder    = "lnbc… / lnurl1… / erabiltzailea@domeinua.com",
    tapNfcHint              = "Ukitu NFC gailua faktura jasotzeko",
    resolving               = "Ebazten…",
    sendingPayment          = "Ordainketa bidaltzen…",
    paymentTakingLong       = "Ohikoa baino gehiago ari da irauten",
    paymentTakingLongDetail = "Zure ordainketa bidean dago oraindik. Baliteke atxikitako faktura bat izatea, hartzaileak prest dagoenean kitatzekoa. Jakinarazpen bat jasoko duzu burutzen denean — pantaila hau segurtasunez utzi dezakezu.",
    dismissPayment          = "Utzi",
    paymentSent      = "Ordainketa bidalita!",
    amountSats       = { sats -> "$sats sat" },
    fiatEquivalent   = { fiatStr -> "≈ $fiatStr" },
    noFees           = "Komisiorik gabe",
    routingFee       = { sats, ppmSuffix -> "Bideratze-komisioa: $sats sat$ppmSuffix" },

    invoiceDetails    = "Fakturaren xehetasunak",
    payingTo          = { label -> "Ordaintzen: $label" },
    confirmAmount     = { sats -> "$sats sat" },
    confirmAmountWithFiat = { sats, fiat -> "$sats sat  ·  $fiat" },
    memo              = "Oharra",
    destination       = "Helmuga",
    created           = "Sortua",
    expiresIn         = "Iraungitzen da",
    hash              = "Hash",
    invoice           = "Faktura",
    expiryExpired     = "Iraungita",

    expirySeconds   = { s -> "${s}s" },
    expiryMinutes   = { m, s -> "${m}m ${s}s" },
    expiryHours     = { h, m -> "${h}h ${m}m" },
    createdYesterday = { time -> "Atzo, $time" },
    createdToday    = { time -> "Gaur, $time" },

    payButton         = { sats -> "Ordaindu $sats sat" },
    payButtonWithFiat = { sats, fiat -> "Ordaindu $sats sat  ·  $fiat" },
    sendBiometricPrompt = { sats -> "Bidali $sats sat" },
    sendBiometricPromptTo = { sats, label -> "Bidali $sats sat $label-i" },
    lnurlAmountError  = { min, max -> "Sartu ${min} eta ${max} sat arteko zenbatekoa" },
    lnurlFiatRange    = { minFiat, maxFiat -> "$minFiat – $maxFiat" },
    lnurlSatsAndFiatRange = { min, max, minFiat, maxFiat -> "$min – $max sat  ·  $minFiat – $maxFiat" },
    commentOptional   = { max -> "Iruzkina (aukerakoa, gehienez $max karaktere)" },
    commentCounter    = { current, max -> "$current/$max" },
    lnurlPayButton       = { sats -> "Ordaindu $sats sat" },
    lnurlPayButtonWithFiat = { sats, fiat -> "Ordaindu $sats sat  ·  $fiat" },

    routeHintForcedChannel     = { node -> "Faktura honek ordainketa $node-k kudeatutako kanal pribatu baten bidez behartu du." },

    // Route costs
    routeHintHighFees       = "Bideratze-komisio altuak fakturan",
    routeHintElevatedFees   = "Bideratze-komisio igoak fakturan",
    routeHintFeeRate        = { effectivePpm, worstPpm -> "Komisio-tasa efektiboa: $effectivePpm ppm ($worstPpm ppm)" },
    routeHintFeeRateBase    = { effectivePpm, worstPpm, baseLabel -> "Komisio-tasa efektiboa: $effectivePpm ppm ($worstPpm ppm + $baseLabel oinarria)" },
    routeHintEstimatedFee   = { sats -> "Ordainketa honetako komisio gehigarri estimatua: ~$sats sat" },
    routeHintHopsHeader     = "Ibilbide-aholku pribatuko salto-puntuak",
    routeHintHopFees        = { ppm, baseLabel -> "$ppm ppm · $baseLabel oinarria" },

    // Pay — resolve errors
    sendVmLnurlAuthNotSupported = "Lightning Saio-hasiera (LNURL-auth) oraindik ez da onartzen",
    sendVmUnrecognisedInput  = "Sarrera ezezaguna — itsatsi BOLT-11 faktura, LNURL edo Lightning helbide bat",
    sendVmPaymentFailed      = "Ordainketak huts egin du",
    sendVmCouldNotFetchInvoice = "Ezin izan da faktura hartzailearengandik eskuratu",
    sendVmCouldNotDecodeInvoice = "Ezin izan da faktura deskodetu",
    sendVmAuthFailed         = { msg: CharSequence -> "Autentifikazioak huts egin du: $msg" },
    sendVmOnChainNotSupported = "Bitcoin kate-barneko ordainketak ez dira onartzen — partekatu BIP-21 URI bat lightning= parametroarekin",
    sendVmChannelRequestNotSupported = "Kanal-eskaerak (lnurlc) ez dira onartzen",
    sendVmCouldNotResolveAddress = "Ezin izan da helbidea ebatzi",
    sendVmEmptyResponse      = "Zerbitzariaren erantzuna hutsik dago",
    sendVmUnsupportedType    = { tag -> "Mota onartzen ez dena: $tag" },
    sendVmPaymentFailedRescan = "Ordainketak huts egin du — ezin izan da helbidea berriro eskuratu",

    // Transaction history
    historyTitle      = "Historia",
    historyClose      = "Itxi",
    historySearchPayments = "Bilatu ordainketak",
    historyFilterPayments = "Iragazi ordainketak",
    historyRetry      = "Saiatu berriro",
    historyNoPayments = "Oraindik ez dago ordainketarik.",

    // Search bar
    historySearchPlaceholder    = "Bilatu transakzioak",
    historySearchHelp           = "Bilaketa-laguntza",
    historySearchPaste          = "Itsatsi",
    historySearchClear          = "Garbitu bilaketa",
    historySearchChip           = { tail -> "bilaketa: …$tail" },
    historyClearSearch          = "Garbitu bilaketa",

    // Direction filter chips
    filterDirectionOutgoing       = "Irteerako",
    filterDirectionIncoming       = "Sarrerako",
    filterClearDirection          = "Garbitu norabide-iragazkia",

    // Status filter chips
    filterStatusCompleted    = "Osatuta",
    filterStatusPending      = "Zain",
    filterStatusFailed       = "Huts eginda",
    filterRemoveStatus       = "Kendu egoera-iragazkia",

    // Entry type filter chips
    filterRemoveType          = "Kendu mota-iragazkia",

    // Amount range dialog
    filterSectionAmount          = "Zenbatekoa (sat)",
    filterAmountMin_label        = "Gutxienekoa",
    filterAmountMax_label        = "Gehienekoa",
    filterAmountSuffix           = "sat",
    filterAmountRange            = { min, max -> "$min–$max sat" },
    filterAmountMin              = { min -> "≥ $min sat" },
    filterAmountMax              = { max -> "≤ $max sat" },
    filterClearAmount            = "Garbitu zenbateko-iragazkia",

    // Date range dialog
    filterDateThisWeek            = "Aste honetan",
    filterDateThisMonth           = "Hilabete honetan",
    filterDateThisYear            = "Urte honetan",
    filterSectionDate            = "Data",
    filterDateFrom_label         = "Nondik",
    filterDateTo_label           = "Nora arte",
    filterDateRange              = { from, to -> "$from–$to" },
    filterDateFrom               = { from -> "$from-tik" },
    filterDateUntil              = { until -> "$until arte" },
    filterClearDate              = "Garbitu data-iragazkia",

    // Dialog chrome (shared)
    filterDialogOk         = "Ados",
    filterDialogCancel     = "Utzi",

    // Filter sheet
    filterSheetTitle              = "Iragazi ordainketak",
    filterSectionDirection        = "Norabidea",
    filterDirectionAll            = "Guztiak",
    searchInfoTitle               = "Zer bila dezaket?",
    searchInfoSubtitle            = "Idatzi hurrengoetako edozein zati ordainketa bat aurkitzeko:",
    searchInfoMemoTitle                     = "Oharra",
    searchInfoMemoDesc                      = "Ordainketa bati erantsitako mezua edo deskribapena. Adibidez, \"kafea\" edo \"martxoko alokairua\".",
    searchInfoInvoiceTitle                  = "Faktura",
    searchInfoInvoiceDesc                   = "Ordainketa bat bidaltzeko eskaneatu edo itsatsi zenuen ordainketa-eskaera. Normalean \"lnbc…\" hasierarekin dator. Lehen edo azken karaktere batzuk bakarrik itsats ditzakezu.",
    searchInfoHashTitle                     = "Hash",
    searchInfoHashDesc                      = "Ordainketa hau Lightning Sarean identifikatzen duen kode bakarra. Erabilgarria norbaitek transakzio zehatz bat berresteko eskatzen dizunean.",
    searchInfoPreimageTitle                 = "Aurre-irudia",
    searchInfoPreimageDesc                  = "Ordainketa bat jaso dela frogatzen duen kode sekretua. Ordainketa arrakastaz osatu ondoren bakarrik dago erabilgarri.",
    searchInfoNodeAliasTitle                = "Nodo-izengoitia",
    searchInfoNodeAliasDesc                 = "Ordainketa bidali zenion Lightning nodoaren izena. Adibidez, \"ACINQ\" edo \"Wallet of Satoshi\". Izengoitiak automatikoki ebazten dira irteerako ordainketetan.",
    searchInfoNodeIdTitle                   = "Nodo IDa (gako publikoa)",
    searchInfoNodeIdDesc                    = "Helmuga-nodoaren gako publikoa. 66 karaktereko hex katea — lehen karaktere batzuk bakarrik itsats ditzakezu.",
    searchInfoFooter                        = "Balio osoa itsatsi dezakezu edo karaktere gutxi batzuekin bilatu — zati-bat datozenak ere funtzionatzen dute.",
    filterSectionStatus           = "Egoera",
    filterSectionType             = "Mota",

    // Status
    statusSuccess  = "Osatuta",
    statusPending  = "Zain",
    statusFailed   = "Huts eginda",
    statusUnknown  = "Ezezaguna",
    detailOutgoingTitle = "Irteerako ordainketa",
    detailIncomingTitle = "Sarrerako ordainketa",

    // Generic error / back
    detailBack        = "Atzera",
    detailCouldNotLoad = "Ezin izan dira xehetasun osoak kargatu",

    // Transaction details dialog
    detailFeeLabel = { feeSat, fiatPart, ppmPart -> "Komisioa: $feeSat sat$fiatPart$ppmPart" },
    detailSectionDetails = "Xehetasunak",
    detailRowDate    = "Data",
    detailRowMemo    = "Oharra",
    detailRowMemoEmpty = "—",
    detailRowType = "Mota",

    detailRowComment = "Iruzkina",
    detailSectionSuccessAction = "Arrakasta-ekintza",
    detailSuccessMessage = "Mezua",
    detailSuccessUrl = "URLa",
    detailSuccessDescription = "Deskribapena",

    routeHintShowDetails = "Ikusi xehetasunak ▾",
    routeHintHideDetails = "Ezkutatu xehetasunak ▴",

    detailSectionTechnical = "Teknikoa",
    detailRowPaymentHash = "Hash",
    detailRowPreimage = "Aurre-irudia",
    detailRowDestination = "Helmuga",
    detailCopyNodeId = "Kopiatu nodo IDa",
    detailRowBolt11 = "BOLT11",
    paymentRowSentCD = "Bidalita",
    paymentRowReceivedCD = "Jasota",
    paymentRowNoMemo = "Oharrik gabe",
    paymentRowPending = "Zain",
    paymentRowFailed = "Huts eginda",

    onboarding = OnboardingStrings(
        // LNbits setup screen
        title                 = "Konektatu LNbits-era",
        subtitle              = "Sartu zure LNbits zerbitzariaren URLa eta API gakoak.",
        serverUrl             = "Zerbitzariaren URLa",
        serverUrlHint         = "https://lnbits.example",
        invoiceKey            = "Faktura gakoa (irakurtzeko soilik)",
        invoiceKeySubtitle    = "Ordainketa eskaerak sortzeko erabiltzen da.",
        pasteInvoiceKey       = "Itsatsi faktura gakoa",
        adminKey              = "Administrazio gakoa (bidaltzeko)",
        adminKeySubtitle      = "Beharrezkoa da transakzioak bidaltzeko.",
        pasteAdminKey         = "Itsatsi administrazio gakoa",
        showAdminKey          = "Erakutsi",
        hideAdminKey          = "Ezkutatu",
        fieldsRequired        = "Eremu guztiak beharrezkoak dira.",
        connect               = "Konektatu",

        // Common navigation
        back = "Atzera",
        next = "Hurrengoa",
        done = "Eginda",

        // Notifications screen
        notificationsTitle = "Egon eguneratuta",
        notificationsSubtitle = "Jaso jakinarazpenak berehala transakzio bat jasotzen duzunean.",
        notificationsAlreadyGranted = "Dena prest dago — baimenak emanda daude.",
        allowNotifications = "Baimendu jakinarazpenak",
        notificationsNote = "Hau geroago alda dezakezu sistemaren Ezarpenetan.",
        notificationsAutoGranted = "Jakinarazpenak automatikoki gaituta daude zure gailuan.",

        // Battery screen
        batteryTitle      = "Atzeko planoko jarduera",
        batterySubtitle   = "Baimendu Gudari Wallet murrizketarik gabe funtzionatzea, jakinarazpenak aplikazioa itxita dagoenean ere irits daitezen.",
        openSettings      = "Ireki Ezarpenak",
        batteryNote       = "Sakatu 'Bateria' → 'Murrizketarik gabe'. Hau saltatu eta geroago alda dezakezu.",
        batteryAlreadyUnrestricted = "Dena prest dago — ez da murrizketarik hauteman.",

        // Sync screen
        paymentHistory = "Transakzioen historia",
        paymentHistorySubtitle = "Deskargatu iraganeko transakzioak konexiorik gabe erabilgarri izateko.",
        syncNow        = "Sinkronizatu orain",
        skipForNow     = "Saltatu oraingoz",
        scheduleForLater = "Programatu geroago",
        syncScheduled  = "Sinkronizazioa programatuta dago — gailua sarean dagoenean exekutatuko da. Sinkronizazioa amaitutakoan jakinarazpen bat jasoko duzu. Dagoeneko has zaitezke aplikazioa erabiltzen.",
        continueToApp  = "Joan aplikaziora →",
        connecting     = "Konektatzen...",
        paymentsFetchedTotal = { fetched, total -> "$fetched / $total transakzio" },
        paymentsSynced = { total -> "✓  $total transakzio sinkronizatuta" },
        syncComplete   = "✓  Sinkronizazioa osatuta",
        syncFailed     = "Sinkronizazioak huts egin du. Berriro saia zaitezke Ezarpenetatik.",

        // Sync schedule dialog
        scheduleSync        = "Programatu sinkronizazioa",
        schedule            = "Programatu",
        cancel              = "Utzi",
    ),
    nwc = NwcStrings(
        back    = "Atzera",
        next    = "Hurrengoa",
        done    = "Eginda",
        cancel  = "Utzi",
        schedule = "Programatu",

        connectionDetailTitle = "Konexioa",
        connectionUnknownWallet = "App ezezaguna",
        connectionSectionDetails = "Xehetasunak",
        connectionRowCreated = "Konektatuta",
        connectionRowLastUsed = "Azken erabilera",
        connectionRowExpires = "Iraungitze-data",
        connectionRowPubkey = "Gako publikoa",
        connectionNeverUsed = "Inoiz ez",
        connectionNoExpiry = "Iraungitze-datarik ez",
        connectionExpired = { date -> "Iraungita · $date" },

        // Connection detail — permissions and budget labels
        connectionSectionPermissions = "Baimenak",
        connectionSectionBudgets = "Gastu-aurrekontuak",
        connectionBudgetTitle    = { window -> "$window aurrekontua" },
        connectionBudgetUsed     = { sats -> "Erabilita: $sats sat" },
        connectionBudgetTotal    = { sats -> "$sats satetatik" },
        connectionRevoke         = "Konexioa baliogabetu",
        connectionStatusActive   = "Aktibo",
        connectionStatusExpired  = "Iraungita",

        // Capability labels
        permPayInvoice     = "Fakturak ordaindu",
        permGetBalance     = "Saldoa ikusi",
        permGetInfo        = "Zorroko informazioa ikusi",
        permMakeInvoice    = "Fakturak sortu",
        permLookupInvoice  = "Fakturak kontsultatu",
        permListTransactions = "Transakzio-historia ikusi",
        permSignMessage    = "Mezuak sinatu",

        // Capability group descriptions
        permPay              = "Ordainketak bidali",
        permInvoice          = "Fakturak sortu",
        permLookupHistory    = "Egoera eta transakzio-historia kontsultatu",
        permBalanceInfo      = "Saldoa eta kontuaren informazioa ikusi",

        // Capability descriptions
        permSendPayments       = "Ordainketak bidali",
        permCreateInvoices     = "Fakturak sortu",
        permLookupInvoiceStatus = "Fakturaren egoera kontsultatu",
        permReadTransactionHistory = "Transakzio-historia irakurri",
        permReadWalletBalance  = "Zorroko saldoa irakurri",
        permReadAccountInfo    = "Kontuaren informazioa irakurri",

        // Revoke confirm dialog
        revokeDialogTitle    = "Konexioa baliogabetu?",
        revokeDialogBody     = "Honek Nostr Wallet Connect gako hau behin betiko baliogabetuko du. Erabiltzen duen edozein aplikaziok sarbidea galduko du.",
        revokeDialogConfirm = "Baliogabetu",
        revokeDialogDismiss = "Utzi",
    ),
)
