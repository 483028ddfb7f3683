package i6

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordafen.aepssdk.data.AepsBank
import d6.AepsSdk
import j6.ViewState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Loads the bank list from the server as soon as it is created. [state] is LOADING until the
 * reply is in and DISMISS after; [banks] gets the banks when the server sent them. A failed
 * request is logged and leaves [banks] unset.
 */
class MainActivityViewModel : ViewModel() {

    private val bankList = MutableLiveData<List<AepsBank>>()
    private val viewState = MutableLiveData<ViewState>()

    val banks: LiveData<List<AepsBank>> get() = bankList
    val state: LiveData<ViewState> get() = viewState

    /** Set once the configured direct launch has opened its screen. */
    var directLaunched = false

    init {
        loadBanks()
    }

    private fun loadBanks() {
        viewState.value = ViewState.LOADING
        viewModelScope.launch {
            try {
                bankList.value = AepsSdk.dataManager().repository().banks()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "AEPS bank list request failed", e)
            }
            viewState.value = ViewState.DISMISS
        }
    }

    private companion object {
        const val TAG = "MainActivityViewModel"
    }
}
