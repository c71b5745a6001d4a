package com.squareup.eventstream

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import java.io.File
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.FileAlreadyExistsException
import kotlin.jvm.JvmField
import shadow.com.squareup.tape.FileObjectQueue

/**
 * Base class for event stream clients. App events are turned into server events by an
 * [EventFactory] and handed to an [EventStore], which queues them on disk and uploads them in
 * batches.
 *
 * *This class should not be used directly* - make a subclass through a [Builder] which supplies
 * the event factory and the shape of the batch payload. You supply the payload through calls
 * to [log].
 */
abstract class BaseEventstream<AppEventTypeT, ServerEventTypeT, StateT> protected constructor(
    // Used for all asynchronous log operations.
    private val eventFactoryExecutor: Executor,
    private val eventFactory: EventFactory<ServerEventTypeT, AppEventTypeT, StateT>,
    private val eventStore: EventStore<ServerEventTypeT>,
    private val queueFile: File
) {
    /**
     * Set once and never cleared; compareAndSet in shutdown() ensures the shutdown steps run at
     * most once.
     */
    private val shutdown = AtomicBoolean(false)

    private val isShutdown: Boolean
        get() = shutdown.get()

    fun state(): StateT = eventFactory.state()

    /**
     * Logs an event asynchronously on the event factory executor.
     *
     * @param eventToLog An [AppEventTypeT] instance
     */
    fun log(eventToLog: AppEventTypeT) {
        // Checked here and again on the executor. A task queued before shutdown() but run after it
        // is dropped rather than passed to a store that is shutting down.
        if (isShutdown) return
        // The time is taken on the caller's thread, so the event carries the time of the log call
        // and not the time the executor got to it.
        val logTimeMillis = System.currentTimeMillis()
        eventFactoryExecutor.execute {
            if (isShutdown) return@execute
            eventStore.log(eventFactory.create(eventToLog, logTimeMillis))
        }
    }

    /**
     * Shuts down the event stream from the "current" (API caller) thread. This method must be
     * called from the main thread. Once this method is called all subsequent calls to
     * [log] and [logSync] will be no-ops.
     */
    fun shutdown() {
        // Only the first caller gets past this check, so later calls return at once and never
        // reach the main-thread check.
        if (!shutdown.compareAndSet(false, true)) {
            return
        }
        confineToMainThread()
        // Frees the path so a later builder can claim the same queue file. Default queue files are
        // never added to this set, so for them this does nothing.
        activeQueueFiles.remove(queueFile.absolutePath)
        // The store shutdown is queued behind work already on the executor, so it runs after any
        // create or log in progress. A plain Executor is left running; only an ExecutorService is
        // shut down.
        eventFactoryExecutor.execute(eventStore::shutdown)
        (eventFactoryExecutor as? ExecutorService)?.shutdown()
    }

    /** Logs the event synchronously on the calling thread. */
    fun logSync(eventToLog: AppEventTypeT) {
        // This blocks the caller until the store has taken the event. Unlike log(), nothing is
        // handed to the executor.
        if (isShutdown) return
        val logTimeMillis = System.currentTimeMillis()
        eventStore
            .logBlocking(eventFactory.create(eventToLog, logTimeMillis))
    }

    enum class BuildType(@JvmField val value: String) {
        DEVELOPMENT("development"),
        BETA("beta"),
        RELEASE("release")
    }

    /**
     * Wraps an uploader to log each batch and its outcome. The wrapped uploader's result is
     * returned unchanged; this class itself removes or retries nothing.
     */
    protected class LoggingProcessor<T>(
        private val batchUploader: EventBatchUploader<T>,
        private val log: EventStreamLog,
        private val logJobName: String
    ) : EventBatchUploader<T> {

        override fun upload(events: List<T>): Result {
            val size = events.size
            log.log("ES: %s processing %s items", logJobName, size)
            val result = batchUploader.upload(events)
            when (result) {
                Result.SUCCESS -> {}
                Result.RETRY ->
                    log.log(
                        "ES: %s queue processing encountered an error.",
                        logJobName
                    )
                Result.FAILURE ->
                    log.log(
                        "ES: %s cleaning up after processing failure; removing %s items",
                        logJobName,
                        size
                    )
            }
            return result
        }
    }

    /**
     * Base helper class to make creating events streams easy.
     *
     * @param AppEventT The type of events that the custom event stream will accept.
     * @param ServerEventT The type of event that will be uploaded.
     * @param StateT The type of the globally applied state.
     * @param EventStreamT Return type of the event stream.
     * @param SerializerT The type of serializer.
     * @param BuilderT This building type. **not required for client use**.
     */
    abstract class Builder<
        AppEventT,
        ServerEventT,
        StateT,
        EventStreamT : BaseEventstream<AppEventT, ServerEventT, StateT>,
        SerializerT,
            BuilderT : Builder<
            AppEventT,
            ServerEventT, StateT, EventStreamT, SerializerT, BuilderT
            >> protected constructor(
        context: Context,
        private val appName: String,
        private val buildType: BuildType,
        private val jsonSerializer: SerializerT,
        private val batchUploader: EventBatchUploader<ServerEventT>,
        // Name of the queue file in the app's files directory. Can be overriden via queueFile().
        private val defaultQueueFileName: String,
        // Name used for creating the executor and logging.
        private val logJobName: String
    ) {
        // The application context is kept so the builder and stream do not hold on to the Context
        // that was passed in.
        private val appContext: Context = context.applicationContext
        private var userAgent: String? = null
        private var sessionToken: String? = null
        private var versionName: String? = null
        // -1 means "not set" and triggers the package manager lookup in build().
        private var versionCode = -1
        private var gitSha: String? = null
        private var installationId: String? = null
        private var log: EventStreamLog = EventStreamLog.NONE
        private var queueFile: File? = null
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        private var maxByteSize: Int = 8 * 1024 * 1024
        private var maxItemCount = 5000

        // Executor used for processing events. If null, a single thread executor is created.
        private var eventFactoryExecutor: Executor? = null

        /**
         * Sets the log for the stream. Defaults to [EventStreamLog.NONE].
         */
        fun log(log: EventStreamLog): BuilderT {
            this.log = log
            return self
        }

        /**
         * Sets the git SHA for use while building events.
         *
         * @param gitSha Git SHA to build events with.
         * @return This builder instance
         */
        fun gitSha(gitSha: String): BuilderT {
            this.gitSha = gitSha
            return self
        }

        /**
         * Sets the installation id used in events.
         *
         * @param installationId Installation specific id.
         * @return This builder instance
         */
        fun installationId(installationId: String): BuilderT {
            this.installationId = installationId
            return self
        }

        /**
         * Sets the user agent used in events.
         *
         * @param userAgent custom user agent.
         * @return This builder instance
         */
        fun userAgent(userAgent: String): BuilderT {
            this.userAgent = userAgent
            return self
        }

        /**
         * Sets the application version name. If one is not set, the builder will pull the value from
         * the installed application's Android manifest, using
         * [android.content.pm.PackageManager.getPackageInfo] and in turn
         * [android.content.pm.PackageInfo.versionName].
         *
         * @param versionName Application version name.
         * @return This builder instance
         */
        fun versionName(versionName: String): BuilderT {
            this.versionName = versionName
            return self
        }

        /**
         * Sets the application version code. If one is not set, the builder will pull the value from
         * the installed application's Android manifest, using
         * [android.content.pm.PackageManager.getPackageInfo] and in turn
         * [android.content.pm.PackageInfo.versionCode].
         *
         * @param versionCode Application version code
         * @return This builder instance
         */
        fun versionCode(versionCode: Int): BuilderT {
            this.versionCode = versionCode
            return self
        }

        /**
         * Sets the executor which all events will be created on.
         * If one is not set, the builder will use a single thread executor.
         *
         * @param eventFactoryExecutor The [Executor] which will be used to structure batch events
         * @return This builder instance
         */
        fun eventFactoryExecutor(eventFactoryExecutor: Executor): BuilderT {
            this.eventFactoryExecutor = eventFactoryExecutor
            return self
        }

        /**
         * The queue file for any events that should be logged.
         *
         * @param queueFile The file to be read/written to.
         * @return This builder instance
         */
        fun queueFile(queueFile: File): BuilderT {
            this.queueFile = queueFile
            return self
        }

        /**
         * Sets the session token stamped on outgoing events. If this is not set, a session token
         * will be automatically generated by the client.
         *
         * @param sessionToken The token to stamp on all outgoing events.
         * @return This builder instance
         */
        fun sessionToken(sessionToken: String): BuilderT {
            this.sessionToken = sessionToken
            return self
        }

        /**
         * Set the maximum size on the disk occupied by the the queued events. Overrides the
         * default of 8 MiB.
         *
         * @param maxByteSize Maximum size of the queue on disk.
         * @return This builder instance
         */
        fun maxByteSize(maxByteSize: Int): BuilderT {
            this.maxByteSize = maxByteSize
            return self
        }

        /**
         * Set the maximum number of items in the event queue. Overrides the default of 5000.
         *
         * @param maxItemCount Maximum number of queued events.
         * @return This builder instance
         */
        fun maxItemCount(maxItemCount: Int): BuilderT {
            this.maxItemCount = maxItemCount
            return self
        }

        // This unchecked cast is correct only if each subclass declares itself as BuilderT.
        @Suppress("UNCHECKED_CAST")
        private val self: BuilderT
            get() = this as BuilderT

        fun build(): EventStreamT {
            var appPackageInfo: PackageInfo? = null
            // The package info is looked up only when a value is missing. If the package is not
            // found, the lookup is left null and the fallbacks below apply.
            if (versionName == null || versionCode == -1) {
                try {
                    appPackageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
            }
            val appVersionCode =
                versionName ?: appPackageInfo?.versionName ?: "unknown"
            // This holds either an Int or the string "unknown", and is turned into a string when
            // passed on. For example, version code 42 becomes "42".
            val appVersionBuild =
                if (versionCode != -1) versionCode else if (appPackageInfo != null) appPackageInfo.versionCode else "unknown"

            // A builder with no executor set creates a new single-thread executor on every
            // build().
            val executor = eventFactoryExecutor ?: defaultExecutorService(logJobName)

            // A queue file set on the builder may only be used by one stream at a time; otherwise
            // the default file in the app's files directory is used.
            val queueFile = queueFile?.let {
                // The main-thread check also serializes access to activeQueueFiles, which is a
                // plain LinkedHashSet with no lock.
                confineToMainThread()
                // A second stream on the same path fails with IllegalArgumentException, carrying
                // the file exception's text as its message. Two streams on the same default file
                // are not detected here.
                require(!activeQueueFiles.contains(it.absolutePath)) {
                    FileAlreadyExistsException(it).toString()
                }
                activeQueueFiles.add(it.absolutePath)
                it
            } ?: File(appContext.filesDir, defaultQueueFileName)

            log.log("ES: Opening queue at %s. already exists? %s", queueFile, queueFile.exists())
            val wrappedUploader: EventBatchUploader<ServerEventT> =
                LoggingProcessor(batchUploader, log, logJobName)
            val converter = createConverter()
            val realQueueFactory = QueueFactory(queueFile, converter)
            // The name comes from the queue file, for example "q" gives "batcher-queue-thread-q".
            val queueThreadName = "batcher-queue-thread-" + queueFile.name
            val queueExe = Executors.newSingleThreadExecutor {
                Thread(it, queueThreadName)
            }

            // A random token is made per build() when none was set, so each stream built gets its
            // own session.
            val sessionToken = sessionToken ?: UUID.randomUUID().toString()

            val eventFactory =
                createEventFactory(appContext, appName, buildType, jsonSerializer,
                    appVersionCode, appVersionBuild.toString(),
                    gitSha, installationId, userAgent, sessionToken
                )

            val droppedEventFactory = createDroppedEventsFactory(eventFactory)
            // The preferences name is the queue file name plus "-dropped", for example
            // "q-dropped", so drop counts are kept per queue. The same counter is shared by the
            // queue and the batcher.
            val droppedEventsPrefsStorage = appContext.getSharedPreferences(
                queueFile.name + "-dropped",
                Context.MODE_PRIVATE
            )
            val droppedEventsStorage = DroppedEventCounter(droppedEventsPrefsStorage, log)
            val queue = EventQueue(
                realQueueFactory, log, queueExe, droppedEventsStorage,
                maxByteSize, maxItemCount
            )
            val uploadBatcher =
                UploadBatcher(
                    queue, wrappedUploader, log,
                    droppedEventsStorage, droppedEventFactory
                )

            val batchScheduler = JobBatchScheduler(appContext, logJobName, uploadBatcher)
            val eventStore = EventStore(
                queue,
                batchScheduler,
                EventStore.Clock.REAL
            )
            return createEventStream(executor, eventFactory, eventStore, queueFile)
        }

        protected abstract fun createConverter(): FileObjectQueue.Converter<ServerEventT>

        protected abstract fun createEventFactory(
            appContext: Context,
            appName: String, buildType: BuildType,
            jsonSerializer: SerializerT,
            versionName: String, versionCode: String,
            gitSha: String?, installationId: String?,
            userAgent: String?, sessionToken: String
        ): EventFactory<ServerEventT, AppEventT, StateT>

        protected abstract fun createDroppedEventsFactory(
            eventFactory: EventFactory<ServerEventT, AppEventT, StateT>
        ): DroppedEventsFactory<ServerEventT>

        protected abstract fun createEventStream(
            eventFactoryExecutor: Executor,
            eventFactory: EventFactory<ServerEventT, AppEventT, StateT>,
            eventStore: EventStore<ServerEventT>, queueFile: File
        ): EventStreamT
    }

    companion object {
        /**
         * Holds absolute paths of queue files claimed through queueFile(). It is only touched
         * after confineToMainThread().
         */
        private val activeQueueFiles: MutableSet<String> = LinkedHashSet()

        /** Creates a single thread executor whose threads are named after [name] and numbered. */
        protected fun defaultExecutorService(name: String): ExecutorService {
            return Executors.newSingleThreadExecutor(object : ThreadFactory {
                private val threadCounter = AtomicInteger(0)

                override fun newThread(runnable: Runnable): Thread {
                    return Thread(Runnable {
                        // The priority is set inside the new thread because setThreadPriority
                        // applies to the calling thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                        runnable.run()
                    }, "$name-${threadCounter.getAndIncrement()}")
                }
            })
        }

        fun confineToMainThread() {
            // myLooper() is null on threads without a looper, so those threads fail this check
            // too.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw IllegalThreadStateException(
                    "Only build and shutdown Evenstream and CDP clients from the main thread. Current" +
                            "thread is " + Thread.currentThread()
                )
            }
        }
    }
}
