package com.evnovio.gudariwallet.ui.nfc

private const val TAG = "NfcViewModel"
