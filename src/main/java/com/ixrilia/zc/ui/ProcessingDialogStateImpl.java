/*
 * Runs four kinds of processing dialog, chosen by an integer type: 0 cancels a device search, 1
 * connects, 2 disconnects, and 3 searches for devices. The constructor runs the matching init
 * step. start() then sets the title, the message and a default next state, marks the dialog not
 * done, and launches a worker thread on this object. run() dispatches on the same type. Each
 * worker replaces the default next state only when its outcome calls for it, and always sets done
 * to true in a finally block.
 */
package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IProgressMonitor;
import com.ixrilia.zc.IStreamConnector;

import java.io.IOException;
import java.util.Vector;

/**
 * Implementing IProgressMonitor lets the search worker pass this object to findDevices, and
 * implementing Runnable lets each start step run it on a new thread.
 */
final class ProcessingDialogStateImpl extends ProcessingDialogState implements
        IProgressMonitor, Runnable {

    /**
     * Every worker thread gets this same name, the class name.
     */
    private static final String THREAD_NAME = ProcessingDialogStateImpl.class
            .getName();

    /**
     * Set once in the constructor and read by all three switches, so one instance always stays the
     * same kind of dialog.
     */
    private int stateType;

    /**
     * Used only by the connecting branch, and set through setStreamConnectorConnectingState.
     */
    private IStreamConnector connector;

    /**
     * Handed to the connection-failed dialog as the state to show after its message.
     */
    private State postFailMessageState;

    public ProcessingDialogStateImpl(StateManager stateManager, int stateType) {
        super(stateManager);

        this.stateType = stateType;

        // An unknown type throws here, so a bad value fails at construction rather than later in
        // start or run.
        switch (stateType) {
        case 0:
            initCancelingDeviceSearchState();
            break;
        case 1:
            initConnectingState();
            break;
        case 2:
            initDisconnectingState();
            break;
        case 3:
            initSearchingForDevicesState();
            break;
        default:
            throw new IllegalStateException();
        }

    }

    protected void start() {
        switch (stateType) {
        case 0:
            startCancelingDeviceSearchState();
            break;
        case 1:
            startConnectingState();
            break;
        case 2:
            startDisconnectingState();
            break;
        case 3:
            startSearchingForDevicesState();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    public void run() {
        switch (stateType) {
        case 0:
            runCancelingDeviceSearchState();
            break;
        case 1:
            runConnectingState();
            break;
        case 2:
            runDisconnectingState();
            break;
        case 3:
            runSearchingForDevicesState();
            break;
        default:
            throw new IllegalStateException();
        }
    }

    /* canceling device search --------------------------------------------- */

    protected void initCancelingDeviceSearchState() {
        // Nothing to do!
    }

    /**
     * If the UI was entered through the start connection process, the dialog returns to the hidden
     * state; otherwise it returns to the disconnected menu.
     */
    protected void startCancelingDeviceSearchState() {
        // If the UI was entered via the start connection process, go back to
        // the hidden state instead of the disconnected menu
        if (getStateManager().getEnteredUiViaStartConnectionProcess()) {
            setNextState(getStateManager().getHiddenState());
        } else {
            setNextState(getStateManager().getMenuDisconnectedState());
        }

        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(8));
        // Done is cleared before the thread starts, so the dialog cannot count as finished until
        // the worker's finally block sets it again.
        setDone(false);

        new Thread(this, THREAD_NAME).start();
    }

    protected void runCancelingDeviceSearchState() {
        try {
            IDeviceSearch deviceSearch = getStateManager().getDeviceSearch();

            // After cancel, the loop polls isSearching every 250 ms until the search stops; an
            // interrupt is ignored and polling goes on.
            deviceSearch.cancel();

            while (deviceSearch.isSearching()) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException doNothing) {
                }
            }
        } catch (IOException ioe) {
            // Nothing to do
        } catch (Throwable t) {
            // An IOException is dropped silently, while any other throwable is logged; either way
            // the next state chosen in start stays in place.
            System.err.println("Caught " + t.getClass().getName()
                    + " while canceling device search :" + t.getMessage());
            t.printStackTrace();
        } finally {
            setDone(true);
        }
    }

    /* connecting ----------------------------------------------------------- */

    void initConnectingState() {
        // Nothing to do
    }

    /**
     * Must be called before start, because startConnectingState reads the connector's name for the
     * message.
     */
    void setStreamConnectorConnectingState(IStreamConnector connector) {
        this.connector = connector;
    }

    void setPostFailMessageStateConnectingState(State postFailMessageState) {
        this.postFailMessageState = postFailMessageState;
    }

    protected void startConnectingState() {

        setDone(false);
        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(10,
                new String[] { connector.getName() }));
        // The default is the failure dialog with a null cause, so a connect that returns without
        // throwing but leaves the controller disconnected still shows failure.
        setNextState(getStateManager().getConnectionFailedMessageDialogState(
                null, postFailMessageState));
        new Thread(this, THREAD_NAME).start();
    }

    protected void runConnectingState() {
        try {
            Controller controller = getStateManager().getController();

            try {
                // The attempt is recorded before connect, so it stays recorded even when connect
                // throws.
                getStateManager().setLastAttemptedConnection(connector);
                controller.connect(connector);
            } catch (SecurityException se) {
                // A security or I/O failure replaces the default with a failure dialog that
                // carries the exception.
                setNextState(getStateManager()
                        .getConnectionFailedMessageDialogState(se,
                                postFailMessageState));
            } catch (IOException ioe) {
                setNextState(getStateManager()
                        .getConnectionFailedMessageDialogState(ioe,
                                postFailMessageState));
            }

            // If we connected then go to the connected state...
            if (controller.isConnected()) {
                // This is checked after the catches, so the controller's connected state, not the
                // absence of an exception, decides success; on success the connector becomes the
                // last stream connector and the success dialog replaces any failure state.
                getStateManager().setLastStreamConnector(connector);
                setNextState(getStateManager()
                        .getConnectionWorkedMessageDialogState());
            }
        } catch (Throwable t) {
            // Any other throwable is logged and resets the next state to the failure dialog with a
            // null cause.
            System.err.println("Caught " + t.getClass().getName()
                    + " while connecting :" + t.getMessage());
            t.printStackTrace();
            
            setNextState(getStateManager()
                    .getConnectionFailedMessageDialogState(null,
                            postFailMessageState));
        } finally {
            setDone(true);
        }
    }

    /* disconnecting -------------------------------------------------------- */

    void initDisconnectingState() {
        // Nothing to do
    }

    protected void startDisconnectingState() {

        setDone(false);
        setTitle(Strings.getStrings().get(0));

        // The message uses the last stream connector's name, so one must have been stored, as a
        // successful connect does.
        IStreamConnector streamConnector = getStateManager()
                .getLastStreamConnector();
        setMessage(Strings
                .getStrings()
                .get(
                        13,
                        new String[] { streamConnector
                                .getName() }));
        // The failure dialog is the default; only a controller that reports itself disconnected
        // after the attempt switches it to the success dialog.
        setNextState(getStateManager().getDisconnectFailedMessageDialogState());
        new Thread(this, THREAD_NAME).start();
    }

    protected void runDisconnectingState() {
        try {
            Controller controller = getStateManager().getController();

            try {
                // An IOException from disconnect is ignored, and the isConnected check below
                // decides the outcome.
                controller.disconnect();
            } catch (IOException ioe) {
            }

            // If we are not connected go to disconnected...
            if (!controller.isConnected()) {
                setNextState(getStateManager()
                        .getDisconnectWorkedMessageDialogState());
            }
        } catch (Throwable t) {
            // An unexpected throwable is logged and leaves the disconnect-failed state in place.
            System.err.println("Caught " + t.getClass().getName()
                    + " while disconnecting :" + t.getMessage());
            t.printStackTrace();
        } finally {
            setDone(true);
        }
    }

    /* searching for devices ------------------------------------------------ */

    void initSearchingForDevicesState() {
        // Set at construction, so canceling this search leads to the canceling-search state.
        setCancelState(getStateManager().getCancelingDeviceSearchState());
    }

    protected void startSearchingForDevicesState() {
        setDone(false);
        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(5));
        // The no-devices dialog is the default and is replaced only when the search yields
        // connectors or fails.
        setNextState(getStateManager().getFoundNoDevicesDialogState());
        new Thread(this, THREAD_NAME).start();
    }

    protected void runSearchingForDevicesState() {
        try {
            IDeviceSearch deviceSearch = getStateManager().getDeviceSearch();
            try {
                // The connector list is read as soon as findDevices returns.
                deviceSearch.findDevices(this);

                Vector<IStreamConnector> streamConnectorList = deviceSearch
                        .getStreamConnectorList();

                // A null list or an empty one (size 0) keeps the no-devices default, while a list
                // of one or more moves on to the discovered-device list.
                if (streamConnectorList != null
                        && streamConnectorList.size() > 0) {
                    setNextState(getStateManager()
                            .getShowingDiscoveredDeviceListState());
                }
            } catch (SecurityException se) {
                // Security and I/O failures lead to the search error state, which is given the
                // exception.
                setNextState(getStateManager().getDeviceSearchErrorMessageState(
                        se));
            } catch (IOException ioe) {
                setNextState(getStateManager().getDeviceSearchErrorMessageState(
                        ioe));
            }
        } catch (Throwable t) {
            System.err.println("Caught " + t.getClass().getName()
                    + " while searching for devices :" + t.getMessage());
            t.printStackTrace();

            // Any other throwable is logged and also leads to the search error state, given the
            // throwable itself.
            setNextState(getStateManager().getDeviceSearchErrorMessageState(t));
        } finally {
            setDone(true);
        }
    }

    /**
     * Widens setMessage to public and passes the message through unchanged.
     */
    public void setMessage(String message) {
        super.setMessage(message);
    }

}
