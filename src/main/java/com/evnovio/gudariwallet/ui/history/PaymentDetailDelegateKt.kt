package com.evnovio.gudariwallet.ui.history

private const val TAG = "PaymentDetailDelegate"
