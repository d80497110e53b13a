/*
 * Builds one shared Scribe on the first getInstance call by wiring concrete services together,
 * then returns that same object on every later call. A time service feeds the location manager,
 * which feeds the Android helper, which feeds the SDK storage; that one storage object is then
 * passed to the QoS manager, event manager, network request managers, transmitter builder,
 * processor and variables manager. The processor ties the network factory, binary encoder, event
 * manager and an event scheduler together, and ScribeImpl wraps the helper, storage, processor and
 * variables manager. The log level is forwarded to LogUtil at once, but the data-conversion flag
 * is only read while the graph is built, so it must be set before the first getInstance call to
 * have any effect.
 */
package com.pridatro.scribe;

import android.app.Application;

import com.pridatro.scribe.internal.LogUtil;
import com.pridatro.scribe.internal.ScribeExecutorServiceImpl;
import com.pridatro.scribe.internal.ScribeLocationManagerDefaultImpl;
import com.pridatro.scribe.internal.ScribeTimeService;
import com.pridatro.scribe.internal.ScribeTimeServiceImpl;
import com.pridatro.scribe.internal.attributes.EnvironmentServiceImpl;
import com.pridatro.scribe.internal.encoder.BinaryEncoderImpl;
import com.pridatro.scribe.internal.eventmanager.EventManagerImpl;
import com.pridatro.scribe.internal.experiments.VariablesManagerImpl;
import com.pridatro.scribe.internal.experiments.network.NetworkManagerImpl;
import com.pridatro.scribe.internal.experiments.network.TransmitterApiBuilderImpl;
import com.pridatro.scribe.internal.experiments.storage.VariableStorageFactoryImpl;
import com.pridatro.scribe.internal.helper.AndroidHelperImpl;
import com.pridatro.scribe.internal.network.NetworkRequestManager;
import com.pridatro.scribe.internal.network.NetworkRequestManagerImpl;
import com.pridatro.scribe.internal.persistence.EventsStorageImpl;
import com.pridatro.scribe.internal.persistence.SqliteHelper;
import com.pridatro.scribe.internal.processor.ScribeProcessorImpl;
import com.pridatro.scribe.internal.qos.QosManagerImpl;
import com.pridatro.scribe.internal.scheduler.ScribeSchedulerImpl;
import com.pridatro.scribe.internal.storage.SDKStorage;
import com.pridatro.scribe.internal.storage.SDKStorageImpl;

public class ScribeFactory {
    /**
     * Null until the first getInstance call; after that it is never reassigned.
     */
    private static Scribe scribeSingletonInstance;
    /**
     * False unless dataConversionCrashEnabled is called, and it is passed to SDKStorageImpl as it is.
     */
    private static Boolean dataConversionCrashEnabled = false;

    /**
     * Internal method for setting log levels in scribe. Use at your own risk.
     */
    public static void setLogLevel(ScribeLogcatLevel level) {
        LogUtil.setLogLevel(level);
    }

    /**
     * Flag if data conversion errors should be raised as exceptions.
     */
    public static void dataConversionCrashEnabled(Boolean dataConversionCrashEnabled) {
        // Only read inside getInstance while the instance is first built, so a later call leaves
        // the existing storage with the old value.
        ScribeFactory.dataConversionCrashEnabled = dataConversionCrashEnabled;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads racing on the first call from building
     * two graphs. The application argument is used only on that first build; later calls ignore
     * it.
     */
    public static Scribe getInstance(Application application) {
        if (scribeSingletonInstance == null) {
            synchronized (ScribeFactory.class) {
                if (scribeSingletonInstance == null) {
                    //singleton dependencies
                    ScribeTimeService scribeTimeService = new ScribeTimeServiceImpl();
                    // This one location manager is shared by the Android helper and the variables
                    // manager.
                    ScribeLocationManagerDefaultImpl locationManager = new ScribeLocationManagerDefaultImpl(application, scribeTimeService);
                    AndroidHelperImpl androidHelper = new AndroidHelperImpl(application, locationManager);
                    // The flag's current value is captured here; later changes to the static field
                    // do not reach this storage.
                    SDKStorage sdkStorage = new SDKStorageImpl(androidHelper, dataConversionCrashEnabled);
                    BinaryEncoderImpl binaryEncoder = new BinaryEncoderImpl();
                    EventsStorageImpl eventsStorage = new EventsStorageImpl(new SqliteHelper(application, 0L));
                    EnvironmentServiceImpl environmentService = new EnvironmentServiceImpl(androidHelper, sdkStorage);
                    // Events are kept in SQLite-backed storage and go through the QoS manager,
                    // which reads the same shared storage.
                    EventManagerImpl eventManager = new EventManagerImpl(sdkStorage, new QosManagerImpl(sdkStorage), eventsStorage, scribeTimeService, environmentService, 1000);
                    // Each call returns a new NetworkRequestManagerImpl, but every one shares the
                    // same sdkStorage.
                    NetworkRequestManagerFactory networkRequestManagerFactory = new NetworkRequestManagerFactory() {
                        @Override
                        public NetworkRequestManager getNetworkRequestManager() {
                            return new NetworkRequestManagerImpl(sdkStorage);
                        }
                    };
                    // Event sending runs on its own scheduler named "Event-Scheduler", separate
                    // from the variable scheduler below.
                    ScribeProcessorImpl processor = new ScribeProcessorImpl(networkRequestManagerFactory, binaryEncoder, eventManager, new ScribeSchedulerImpl("Event-Scheduler", 10000L, 10000L), new ScribeExecutorServiceImpl(), scribeTimeService, sdkStorage);
                    TransmitterApiBuilderImpl transmitterApiBuilder = new TransmitterApiBuilderImpl(sdkStorage);
                    // Experiment variables get their own scheduler, network manager and cache file
                    // "scribe-vars.cache", while reusing the shared environment service, location
                    // manager and storage.
                    VariablesManagerImpl variablesManager = new VariablesManagerImpl(new NetworkManagerImpl(transmitterApiBuilder, sdkStorage), new ScribeSchedulerImpl("Variable-Scheduler", 0L, 600000L), environmentService, locationManager, new VariableStorageFactoryImpl(application, "scribe-vars.cache"), sdkStorage);

                    // Assigned only after every dependency has been built.
                    scribeSingletonInstance = new ScribeImpl(androidHelper, sdkStorage, processor, variablesManager);
                }
            }
        }

        return scribeSingletonInstance;
    }
}
