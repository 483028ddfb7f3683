package d6

import com.lordafen.aepssdk.data.AepsBank
import com.lordafen.aepssdk.data.AepsRepository
import com.lordafen.aepssdk.util.config.AepsConfiguration

/**
 * Holds what the SDK's screens share: the configuration the host started it with, the server
 * calls made from it, and the bank list once loaded.
 */
class DataManager {

    private var configuration: AepsConfiguration? = null
    private var repository: AepsRepository? = null

    /** The banks loaded when the menu opened; empty until then. */
    var aepsBanks: List<AepsBank> = ArrayList()

    /** The configuration the SDK was started with. */
    fun config(): AepsConfiguration =
        checkNotNull(configuration) { "The AEPS SDK has not been started with a configuration" }

    /** Starts over with [config]: the bank list and the server calls are made afresh from it. */
    fun setConfig(config: AepsConfiguration) {
        configuration = config
        repository = null
        aepsBanks = ArrayList()
    }

    /** The server calls for the current configuration. */
    fun repository(): AepsRepository =
        repository ?: AepsRepository.create(config()).also { repository = it }
}
