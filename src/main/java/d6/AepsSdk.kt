package d6

/** The SDK's entry point for its process-wide state. */
object AepsSdk {

    private val dataManager = DataManager()

    @JvmStatic
    fun dataManager(): DataManager = dataManager
}
