/*
 * Holds the NWC connection screens' state in StateFlows and changes it by calling the repository
 * from viewModelScope coroutines. The list flow starts loading when the ViewModel is built. Each
 * create, delete or revoke reloads it with the listing last asked for. A failure in any of these
 * replaces the list with an Error carrying the exception's message. Creating a connection
 * registers a freshly generated public key before it fetches the pairing URI, which stays in a
 * flow until clearPairingUrl is called. The detail flow is separate: loadConnectionDetail fills it
 * and clearConnectionDetail resets it to Loading.
 */
package com.evnovio.gudariwallet.ui.nwc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.api.NwcNewBudget
import com.evnovio.gudariwallet.api.NwcRegistrationRequest
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.util.NwcKeyGenerator
import com.evnovio.gudariwallet.util.NwcKeypair
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "NwcViewModel"

class NwcViewModel(private val repo: WalletRepository) : ViewModel() {

    /**
     * Starts at Loading, which matches the load that init begins at once.
     */
    private val _uiState = MutableStateFlow<NwcUiState>(NwcUiState.Loading)
    val uiState: StateFlow<NwcUiState> = _uiState.asStateFlow()

    /**
     * Raised before the delete coroutine starts and lowered after it ends, whichever way it ends;
     * revokeConnection never touches it.
     */
    private val _isDeleting = MutableStateFlow(false)
    val isDeleting: StateFlow<Boolean> = _isDeleting.asStateFlow()

    private val _pendingKeypair = MutableStateFlow<NwcKeypair?>(null)
    val pendingKeypair: StateFlow<NwcKeypair?> = _pendingKeypair.asStateFlow()

    /**
     * True while createConnection's coroutine runs, and false again after either success or
     * failure.
     */
    private val _isCreating = MutableStateFlow(false)
    val isCreating: StateFlow<Boolean> = _isCreating.asStateFlow()

    /**
     * Null until a connection is created, then holds its pairing URI until clearPairingUrl; a
     * failed creation does not set it.
     */
    private val _pairingUrl = MutableStateFlow<String?>(null)
    val pairingUrl: StateFlow<String?> = _pairingUrl.asStateFlow()

    /**
     * Kept apart from uiState, so loading a detail, or failing to, never changes the list.
     */
    private val _connectionDetailState = MutableStateFlow<ConnectionDetailState>(ConnectionDetailState.Loading)
    val connectionDetailState: StateFlow<ConnectionDetailState> = _connectionDetailState.asStateFlow()

    /** The listing last asked for, which the reloads after create, delete and revoke keep. */
    private var includeExpired = false

    init {
        loadConnections()
    }

    /**
     * The default is evaluated at each call, so a bare loadConnections() after
     * loadConnections(true) asks for expired keys again.
     */
    fun loadConnections(includeExpired: Boolean = this.includeExpired) {
        Timber.d("[NwcViewModel] loadConnections(includeExpired=$includeExpired)")
        this.includeExpired = includeExpired
        // Loading is set at once, before the request, and replaces any list or error already
        // shown.
        _uiState.value = NwcUiState.Loading
        viewModelScope.launch {
            runCatching {
                repo.getNwcKeys(includeExpired)
            }.onSuccess { connections ->
                Timber.i("[NwcViewModel] loaded ${connections.size} NWC connection(s)")
                _uiState.value = NwcUiState.Success(connections)
            }.onFailure { e ->
                Timber.e(e, "[NwcViewModel] failed to load NWC connections")
                // An exception with no message falls back to fixed text, so Error always holds a
                // string.
                _uiState.value = NwcUiState.Error(
                    e.message ?: "Failed to load connections"
                )
            }
        }
    }

    /**
     * Registers a new NWC key and fetches its pairing URI.
     *    The pairing URI contains the privkey, so it is kept in memory only (_pairingUrl StateFlow).
     *    Call [clearPairingUrl] once the user has copied or dismissed the modal.
     */
    fun createConnection(
        description: String,
        permissions: List<String>,
        expiresAt: Long = 0,
        budgets: List<NwcNewBudget> = emptyList(),
    ) {
        Timber.d("[NwcViewModel] createConnection description='$description' permissions=$permissions")
        // The flag is raised inside the coroutine and lowered at its end, after whichever branch
        // ran.
        viewModelScope.launch {
            _isCreating.value = true
            runCatching {
                // 1. Generate a fresh keypair.
                val keypair = NwcKeyGenerator.generate()
                Timber.d("[NwcViewModel] generated keypair pubkey=${keypair.pubKeyHex.take(16)}…")
                // A key of any other length throws IllegalStateException here; runCatching turns
                // it into the failure branch before anything is registered.
                check(keypair.pubKeyHex.length == 64) { "pubKeyHex must be 64 hex chars, got ${keypair.pubKeyHex.length}" }
                check(keypair.privKeyHex.length == 64) { "privKeyHex must be 64 hex chars, got ${keypair.privKeyHex.length}" }
                Timber.d("[NwcViewModel] generated keypair pubkey=${keypair.pubKeyHex.take(16)}… (${keypair.pubKeyHex.length} chars)")

                // 2. Register the pubkey first.
                Timber.d("[NwcViewModel] REGISTERING pubkey=${keypair.pubKeyHex}")
                // If this call throws, the pairing URI is never requested.
                repo.registerNwcKey(
                    pubkey = keypair.pubKeyHex,
                    request = NwcRegistrationRequest(
                        permissions = permissions,
                        description = description,
                        expires_at = expiresAt,
                        budgets = budgets,
                    ),
                )
                Timber.i("[NwcViewModel] registered key ✓")

                // 3. Only after successful registration, ask for the URI.
                val uri = repo.getNwcPairingUrl(keypair.privKeyHex)
                Timber.i("[NwcViewModel] pairing URL fetched ✓")
                // The URI is the block's result and is what onSuccess receives.
                uri
            }.onSuccess { uri ->
                // Store in memory-only StateFlow.
                _pairingUrl.value = uri
                // Reloads the list so the new key appears, keeping the current includeExpired
                // choice.
                loadConnections()
            }.onFailure { e ->
                Timber.e(e, "[NwcViewModel] createConnection failed")
                // On failure the whole list is replaced by Error and no pairing URI is stored.
                _uiState.value = NwcUiState.Error(
                    e.message ?: "Failed to create connection"
                )
            }
            _isCreating.value = false
        }
    }

    /** Clears the pairing URI from memory. */
    fun clearPairingUrl() {
        Timber.d("[NwcViewModel] clearing pairing URL from memory")
        // Only the in-memory value is cleared; the repository is not called.
        _pairingUrl.value = null
    }

    fun deleteConnection(pubkey: String) {
        Timber.d("[NwcViewModel] deleteConnection pubkey=${pubkey.take(16)}…")
        // Raised before launching, so the flag is already true when this call returns.
        _isDeleting.value = true
        viewModelScope.launch {
            runCatching {
                repo.deleteNwcKey(pubkey)
            }.onSuccess {
                Timber.i("[NwcViewModel] deleted connection pubkey=${pubkey.take(16)}… ✓")

                // Instantly update the local UI state by removing the deleted connection
                val currentState = _uiState.value
                if (currentState is NwcUiState.Success) {
                    // Keeps every connection whose pubkey differs, so only the deleted one is
                    // dropped; this happens only when the list is in Success.
                    val updatedConnections = currentState.connections.filter { it.data.pubkey != pubkey }
                    _uiState.value = NwcUiState.Success(updatedConnections)
                }

                // Then asks the repository for the list again, with the last includeExpired value.
                loadConnections()
            }.onFailure { e ->
                Timber.e(e, "[NwcViewModel] failed to delete connection pubkey=${pubkey.take(16)}…")
                // A failed delete replaces the whole list with Error, not just the affected row.
                _uiState.value = NwcUiState.Error(
                    e.message ?: "Failed to delete connection"
                )
            }
            _isDeleting.value = false
        }
    }

    /**
     * Loads a single connection together with its budgets into [connectionDetailState].
     */
    fun loadConnectionDetail(pubkey: String) {
        Timber.d("[NwcViewModel] loadConnectionDetail pubkey=${pubkey.take(16)}…")
        // Reset first, so the screen for a new pubkey never shows the previous connection while it
        // loads.
        _connectionDetailState.value = ConnectionDetailState.Loading
        viewModelScope.launch {
            runCatching {
                // The budgets always come with the key. Expired keys are included, since the list
                // can show them and each opens its detail; last-used is not refreshed by viewing.
                repo.getNwcKey(pubkey, includeExpired = true, refreshLastUsed = false)
            }.onSuccess { resp ->
                Timber.i("[NwcViewModel] loaded connection detail ✓")
                // The connection and its budgets are converted from the same response and set
                // together in one Success.
                _connectionDetailState.value = ConnectionDetailState.Success(
                    connection = resp.data.toConnectionData(),
                    budgets = resp.budgets.map { it.toBudgetData() },
                )
            }.onFailure { e ->
                Timber.e(e, "[NwcViewModel] failed to load connection detail")
                _connectionDetailState.value = ConnectionDetailState.Error(
                    e.message ?: "Failed to load connection"
                )
            }
        }
    }

    fun clearConnectionDetail() {
        Timber.d("[NwcViewModel] clearConnectionDetail")
        // Loading is the reset value, so the next loadConnectionDetail starts from the same state
        // as a new ViewModel.
        _connectionDetailState.value = ConnectionDetailState.Loading
    }

    /**
     * Revokes a connection by deleting its NWC key.
     * After deletion, refreshes the connection list.
     */
    fun revokeConnection(pubkey: String) {
        Timber.d("[NwcViewModel] revokeConnection pubkey=${pubkey.take(16)}…")
        // Makes the same repository call and list update as deleteConnection, but does not raise
        // or lower isDeleting.
        viewModelScope.launch {
            runCatching {
                repo.deleteNwcKey(pubkey)
            }.onSuccess {
                Timber.i("[NwcViewModel] revoked connection pubkey=${pubkey.take(16)}… ✓")

                // Instantly update the local UI state by removing the deleted connection
                val currentState = _uiState.value
                if (currentState is NwcUiState.Success) {
                    val updatedConnections = currentState.connections.filter { it.data.pubkey != pubkey }
                    _uiState.value = NwcUiState.Success(updatedConnections)
                }

                loadConnections()
            }.onFailure { e ->
                Timber.e(e, "[NwcViewModel] failed to revoke connection")
                _uiState.value = NwcUiState.Error(
                    e.message ?: "Failed to revoke connection"
                )
            }
        }
    }

    /**
     * Builds an NwcViewModel with the given repository whatever modelClass is asked for; the cast
     * cannot be checked because T is erased.
     */
    class Factory(private val repo: WalletRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return NwcViewModel(repo) as T
        }
    }
}
