/*
 * Three choices for filtering payments by direction: all, outgoing or incoming.
 */
package com.evnovio.gudariwallet.ui.history

enum class DirectionFilter { ALL, OUTGOING, INCOMING }
