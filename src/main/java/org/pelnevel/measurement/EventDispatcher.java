/*
 * Fans out measurement events to two kinds of receivers: one ResultListener, called synchronously
 * on whichever thread raises the event, and any number of registered listeners, called later on a
 * background thread named "pelnevel-notifier". Each notify method first calls the ResultListener,
 * then posts a Runnable to a Handler on that thread, and the Runnable loops over the copy-on-write
 * list that matches the event's interface. The addListener overloads put a listener into every
 * list whose element type it satisfies, and the shared listeners list carries start, success and
 * error. start() must run before any notify method or onStop(), and notifySuccess and notifyError
 * shut the thread down after posting their own notification.
 */
package org.pelnevel.measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pelnevel.measurement.listeners.ActiveMeasurementInterface;
import org.pelnevel.measurement.listeners.BaseMeasurementInterface;
import org.pelnevel.measurement.listeners.MeasurementInterface;
import org.pelnevel.measurement.listeners.PassiveMeasurementInterface;
import org.pelnevel.measurement.listeners.RttMeasurementInterface;
import org.pelnevel.measurement.listeners.TcpThroughputMeasurementListener;
import org.pelnevel.measurement.listeners.TicketInterface;
import org.pelnevel.measurement.results.Results;

@SuppressWarnings("SpellCheckingInspection")
class EventDispatcher {

    private static final String TAG = EventDispatcher.class.getSimpleName();

    // Entirely internal resultListener that doesn't check for nullness
    private ResultListener resultListener;

    /**
     * Null until start() runs, and every notify method and onStop() dereference it, so calling
     * them earlier throws NullPointerException. It is bound to the notifier thread's looper, so
     * posted Runnables run there one at a time, in the order they were posted.
     */
    private Handler notificationHandler;
    /**
     * Created by start() and quit from its own looper by onStop(), which also reads isAlive() to
     * log whether the thread ended within the wait.
     */
    HandlerThread notificationHandlerThread;

    // Listeners. Copy-on-write, because the notifier thread loops over them while the app thread
    // adds and removes listeners.
    // All
    List<BaseMeasurementInterface> listeners = new CopyOnWriteArrayList<BaseMeasurementInterface>();
    // Completed events only
    List<MeasurementInterface> completeListeners = new CopyOnWriteArrayList<MeasurementInterface>();
    // Active measurements
    private List<ActiveMeasurementInterface> activeListeners = new CopyOnWriteArrayList<ActiveMeasurementInterface>();
    // Passive measurements
    List<PassiveMeasurementInterface> passiveListeners = new CopyOnWriteArrayList<PassiveMeasurementInterface>();
    // Rtt measurements
    List<RttMeasurementInterface> rttListeners = new CopyOnWriteArrayList<RttMeasurementInterface>();
    // Throughput measurements
    List<TcpThroughputMeasurementListener> throughputListeners = new CopyOnWriteArrayList<TcpThroughputMeasurementListener>();
    // Ticket
    List<TicketInterface> ticketListeners = new CopyOnWriteArrayList<TicketInterface>();

    public EventDispatcher(ResultListener resultListener) {
        // Only stores the ResultListener; no thread exists yet, so start() must follow before any
        // event is raised.
        this.resultListener = resultListener;
    }

    /**
     * Starts the handler thread for notifying the listeners.
     */
    public void start() {
        Log.d(TAG, "Starting handler thread");
        notificationHandlerThread = new HandlerThread("pelnevel-notifier");
        // The thread must be started before getLooper(), which waits until the new thread has
        // prepared its looper, so the Handler below gets a usable looper.
        notificationHandlerThread.start();
        Log.d(TAG, "Handler thread started");
        notificationHandler = new Handler(notificationHandlerThread.getLooper());
        Log.d(TAG, "Got looper.");
    }

    public void onStop() {
        // Quit is posted rather than called directly so that it runs after every notification
        // already queued. quit() then discards only the messages posted after this one.
        notificationHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationHandlerThread.quit();
            }
        });
        Log.d(TAG, "Waiting for handler thread.");
        try {
            // Waits at most 5000 ms. An interrupt ends the wait early and is swallowed, so onStop
            // returns either way, possibly while a slow listener callback is still running.
            notificationHandlerThread.join(5000);
        } catch (InterruptedException ignore) {
        }
        // Logs true if the thread ended within the wait, and false if a listener callback or the
        // queue ahead of the quit message took longer.
        Log.d(TAG, "Handler thread finished: " + !notificationHandlerThread.isAlive());
    }

    // Listeners

    // MeasurementInterface
    public void addListener(MeasurementInterface mi) {
        // Each add below compiles only because MeasurementInterface extends all of these
        // interfaces, so one such listener receives base, ticket, passive, RTT, throughput and
        // upload start/stop events. The overload is chosen at compile time from the argument's
        // static type. CopyOnWriteArrayList.add does not check for duplicates, so registering the
        // same object twice, or through two overloads, delivers each event to it twice.
        listeners.add(mi);
        ticketListeners.add(mi);
        passiveListeners.add(mi);
        rttListeners.add(mi);
        throughputListeners.add(mi);
        completeListeners.add(mi);
    }

    public void removeListener(MeasurementInterface mi) {
        // remove deletes only the first matching entry in each list, so a listener registered
        // twice needs two removals. Removing an unregistered listener leaves the lists unchanged.
        listeners.remove(mi);
        ticketListeners.remove(mi);
        passiveListeners.remove(mi);
        rttListeners.remove(mi);
        throughputListeners.remove(mi);
        completeListeners.remove(mi);
    }

    // ActiveMeasurementInterface
    public void addListener(ActiveMeasurementInterface ami) {
        // Active listeners are left out of passiveListeners and completeListeners, so they get no
        // location, battery, signal, network, operator or upload start/stop events.
        listeners.add(ami);
        ticketListeners.add(ami);
        rttListeners.add(ami);
        throughputListeners.add(ami);
    }

    public void removeListener(ActiveMeasurementInterface ami) {
        listeners.remove(ami);
        ticketListeners.remove(ami);
        rttListeners.remove(ami);
        throughputListeners.remove(ami);
    }

    // PassiveMeasurementInterface
    public void addListener(PassiveMeasurementInterface pmi) {
        // A passive-only listener receives start, success and error through listeners, plus the
        // events sent to passiveListeners.
        listeners.add(pmi);
        passiveListeners.add(pmi);
    }

    public void removeListener(PassiveMeasurementInterface pmi) {
        listeners.remove(pmi);
        passiveListeners.remove(pmi);
    }

    // TicketInterface
    public void addListener(TicketInterface ti) {
        // A ticket-only listener receives the base events and the four ticket events.
        listeners.add(ti);
        ticketListeners.add(ti);
    }

    public void removeListener(TicketInterface ti) {
        listeners.remove(ti);
        ticketListeners.remove(ti);
    }

    // RttMeasurementInterface
    public void addListener(RttMeasurementInterface rmi) {
        // An RTT-only listener receives the base events and RTT start, sample, average and error
        // events.
        listeners.add(rmi);
        rttListeners.add(rmi);
    }

    public void removeListener(RttMeasurementInterface rmi) {
        listeners.remove(rmi);
        rttListeners.remove(rmi);
    }

    // TcpThroughputMeasurementListener
    public void addListener(TcpThroughputMeasurementListener listener) {
        // A throughput-only listener receives the base events, the download and upload events, and
        // the handshake addresses.
        listeners.add(listener);
        throughputListeners.add(listener);
    }

    public void removeListener(TcpThroughputMeasurementListener listener) {
        listeners.remove(listener);
        throughputListeners.remove(listener);
    }

    // Results

    // BaseMeasurementInterface
    protected void notifyStart() {
        // Base events go to listeners, which every addListener overload fills, so each registered
        // listener gets start, success and error.
        resultListener.onStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                // The for-each loop walks the snapshot taken when it starts, so listeners added or
                // removed meanwhile neither throw nor change this pass.
                for (BaseMeasurementInterface bmi : listeners) {
                    bmi.onStart();
                }
            }
        });
    }

    protected void notifySuccess(final Results results) {
        // The same Results reference goes to the ResultListener now and to the listeners later on
        // the notifier thread, so both see one shared object and not a copy made here.
        resultListener.onSuccess(results);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (BaseMeasurementInterface bmi : listeners) {
                    bmi.onSuccess(results);
                }
            }
        });
        // The quit is queued behind this notification, so listeners still receive onSuccess before
        // the thread ends. Meanwhile the caller blocks for up to 5 s.
        onStop();
    }

    protected void notifyError(final MeasurementError error, final Results results) {
        resultListener.onError(error, results);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (BaseMeasurementInterface bmi : listeners) {
                    bmi.onError(error, results);
                }
            }
        });
        // As with success, listeners get onError before the thread quits. notifySuccess and
        // notifyError are the only notify methods that stop the thread.
        onStop();
    }

    //MeasurementInterface
    protected void notifyResultUploadingStop() {
        // Upload start and stop go only to completeListeners, which only
        // addListener(MeasurementInterface) fills.
        resultListener.onResultUploadingStop();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (MeasurementInterface mi : completeListeners) {
                    mi.onResultUploadingStop();
                }
            }
        });
    }

    protected void notifyResultUploadingStart() {
        resultListener.onResultUploadingStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (MeasurementInterface mi : completeListeners) {
                    mi.onResultUploadingStart();
                }
            }
        });
    }

    // PassiveMeasurementInterface
    protected void notifyLocationChange(final String provider, final double longitude, final double latitude, final double speed, final double accuracy) {
        // The primitive arguments are captured by value at call time, so the posted Runnable
        // reports this call's values even after the caller's variables change.
        resultListener.onLocationChange(provider, longitude, latitude, speed, accuracy);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onLocationChange(provider, longitude, latitude, speed, accuracy);
                }
            }
        });
    }

    // RttMeasurementInterface
    protected void notifyRttMeasurementStart() {
        resultListener.onRttMeasurementStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (RttMeasurementInterface rmi : rttListeners) {
                    rmi.onRttMeasurementStart();
                }
            }
        });
    }

    // TcpThroughputMeasurementListener
    protected void notifyTcpDlMeasurementStart() {
        // The Dl and Ul methods map to callbacks named Download and Upload on both the
        // ResultListener and the listeners.
        resultListener.onDownloadMeasurementStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onDownloadMeasurementStart();
                }
            }
        });
    }

    protected void notifyTcpUlMeasurementStart() {
        resultListener.onUploadMeasurementStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onUploadMeasurementStart();
                }
            }
        });
    }

    protected void notifyTcpThroughputDownloadSample(final long timestamp, final int sample) {
        // The timestamp and sample are forwarded unchanged. One Runnable is posted per sample, so
        // a fast sampler adds one message per sample to the notifier queue.
        resultListener.onDownloadSample(timestamp, sample);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onDownloadSample(timestamp, sample);
                }
            }
        });
    }

    protected void notifyTcpThroughputUploadSample(final long timestamp, final int sample) {
        resultListener.onUploadSample(timestamp, sample);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onUploadSample(timestamp, sample);
                }
            }
        });
    }

    protected void notifyClientSideTcpThroughputUploadSample(final long timestamp, final int sample) {
        // Client-side upload samples reach the same throughputListeners, through a callback
        // separate from onUploadSample.
        resultListener.onClientSideUploadSample(timestamp, sample);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onClientSideUploadSample(timestamp, sample);
                }
            }
        });
    }

    protected void notifyTcpThroughputDownloadAverage(final double average, final String networkType, final Integer networkTechnology) {
        // networkTechnology is a boxed Integer passed through as is, with no unboxing here, so a
        // null value reaches both receivers without failing in this method.
        resultListener.onDownloadAverage(average, networkType, networkTechnology);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onDownloadAverage(average, networkType, networkTechnology);
                }
            }
        });
    }

    protected void notifyTcpThroughputUploadAverage(final double average, final String networkType, final Integer networkTechnology) {
        resultListener.onUploadAverage(average, networkType, networkTechnology);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onUploadAverage(average, networkType, networkTechnology);
                }
            }
        });
    }

    protected void notifyRttAverage(final double average) {
        // The RTT average goes only to rttListeners, which hold RTT, Measurement and Active
        // registrations.
        resultListener.onRttAverage(average);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (RttMeasurementInterface rmi : rttListeners) {
                    rmi.onRttAverage(average);
                }
            }
        });
    }

    protected void notifyRttSample(final long sendingTime, final Integer sample) {
        // The sample stays a boxed Integer paired with its sending time and is not unboxed in this
        // method.
        resultListener.onRttSample(sendingTime, sample);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (RttMeasurementInterface rmi : rttListeners) {
                    rmi.onRttSample(sendingTime, sample);
                }
            }
        });
    }

    protected void notifyRttError(final MeasurementError error) {
        resultListener.onRttError(error);
        // PING_LOST reaches only the ResultListener, while listeners receive every other RTT
        // error. Because equals is called on error, a null error throws after the ResultListener
        // has already been called.
        if (!error.equals(MeasurementError.PING_LOST)) {
            notificationHandler.post(new Runnable() {
                public void run() {
                    for (RttMeasurementInterface rmi : rttListeners) {
                        rmi.onRttError(error);
                    }
                }
            });
        }
    }

    // TicketInterface
    protected void notifyTicketQueuePosition(final int position) {
        // ticketListeners holds plain TicketInterface registrations plus those made through the
        // Measurement and Active overloads.
        resultListener.onTicketQueuePosition(position);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TicketInterface ti : ticketListeners) {
                    ti.onTicketQueuePosition(position);
                }
            }
        });
    }

    protected void notifyTicketReceived(final String ticketId, final String serverHostname, final int tcpTestPort) {
        // ticketId, serverHostname and tcpTestPort are passed in this order to both receivers.
        resultListener.onTicketReceived(ticketId, serverHostname, tcpTestPort);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TicketInterface ti : ticketListeners) {
                    ti.onTicketReceived(ticketId, serverHostname, tcpTestPort);
                }
            }
        });
    }

    protected void notifyTicketError(final MeasurementError error) {
        // A ticket error is forwarded only to ticket listeners, and unlike notifyError it does not
        // stop the notifier thread.
        resultListener.onTicketError(error);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TicketInterface ti : ticketListeners) {
                    ti.onTicketError(error);
                }
            }
        });
    }

    protected void notifyTicketStart() {
        // Ticket start goes to ticketListeners, separately from the overall start in notifyStart.
        resultListener.onTicketStart();
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TicketInterface ti : ticketListeners) {
                    ti.onTicketStart();
                }
            }
        });
    }

    // PassiveMeasurementInterface
    protected void notifyBatteryLevelChange(final int level, final double voltage, final boolean beenCharging) {
        // Level, voltage and charging flag are forwarded in this order to passiveListeners.
        resultListener.onBatteryLevelChange(level, voltage, beenCharging);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onBatteryLevelChange(level, voltage, beenCharging);
                }
            }
        });
    }

    protected void notifySignalStrengthChange(final int signalStrength) {
        resultListener.onSignalStrengthChange(signalStrength);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onSignalStrengthChange(signalStrength);
                }
            }
        });
    }

    protected void notifyGsmSignalStrengthChange(final int asu, final int ber, final int receivePower) {
        // The GSM, WCDMA and LTE variants differ only in their int arguments. All of those
        // arguments are ints, so a caller that swaps two of them still compiles, and they are
        // forwarded in the order received.
        resultListener.onGsmSignalStrengthChange(asu, ber, receivePower);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onGsmSignalStrengthChange(asu, ber, receivePower);
                }
            }
        });
    }

    protected void notifyWcdmaSignalStrengthChange(final int asu, final int receivePower) {
        resultListener.onWcdmaSignalStrengthChange(asu, receivePower);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onWcdmaSignalStrengthChange(asu, receivePower);
                }
            }
        });
    }

    protected void notifyLteSignalStrengthChange(final int asu, final int rsrp, final int rsrq, final int cqi, final int rssnr) {
        resultListener.onLteSignalStrengthChange(asu, rsrp, rsrq, cqi, rssnr);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onLteSignalStrengthChange(asu, rsrp, rsrq, cqi, rssnr);
                }
            }
        });
    }

    protected void notifySignalStrengthError(final String error) {
        // The signal-strength error is a String, not a MeasurementError, and it is forwarded as
        // is.
        resultListener.onSignalStrengthError(error);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onSignalStrengthError(error);
                }
            }
        });
    }

    protected void notifyNetworkChange(final String type, final int networkTechnology, final String cellId, final String areaCode) {
        // The network change is sent to passiveListeners only, with its type, technology code,
        // cell id and area code in that order.
        resultListener.onNetworkChange(type, networkTechnology, cellId, areaCode);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onNetworkChange(type, networkTechnology, cellId, areaCode);
                }
            }
        });
    }

    protected void notifyOperator(final String subscriberMcc, final String subscriberMnc, final String subscriberImsi, final String networkMcc, final String networkMnc) {
        // The five operator strings are forwarded in the same order to onOperatorReceived.
        resultListener.onOperatorReceived(subscriberMcc, subscriberMnc, subscriberImsi, networkMcc, networkMnc);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (PassiveMeasurementInterface pmi : passiveListeners) {
                    pmi.onOperatorReceived(subscriberMcc, subscriberMnc, subscriberImsi, networkMcc, networkMnc);
                }
            }
        });
    }

    protected void notifyIpsAndPortsReceived(final String localIp, final int localPort, final String publicIp, final int publicPort) {
        // Although the method is named for IPs and ports, both receivers get onHandshakeSuccess,
        // and among the listeners only throughputListeners receive it.
        resultListener.onHandshakeSuccess(localIp, localPort, publicIp, publicPort);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onHandshakeSuccess(localIp, localPort, publicIp, publicPort);
                }
            }
        });
    }

    protected void notifyTcpDownloadError(final String networkType, final Integer networkTechnology, final MeasurementError error) {
        // Download errors go only to the throughput callbacks. They neither trigger onError on
        // listeners nor stop the thread, which only notifyError does.
        resultListener.onDownloadMeasurementError(networkType, networkTechnology, error);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onDownloadMeasurementError(networkType, networkTechnology, error);
                }
            }
        });
    }

    protected void notifyTcpUploadError(final String networkType, final Integer networkTechnology, final MeasurementError error) {
        // Upload errors follow the same path as download errors, using the upload callbacks and
        // leaving the notifier thread running.
        resultListener.onUploadMeasurementError(networkType, networkTechnology, error);
        notificationHandler.post(new Runnable() {
            public void run() {
                for (TcpThroughputMeasurementListener listener : throughputListeners) {
                    listener.onUploadMeasurementError(networkType, networkTechnology, error);
                }
            }
        });
    }
}
