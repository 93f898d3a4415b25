/*
 * Fetches a list of call records from a server over a Connector and reports the outcome to a
 * CallListener. connect() registers model handlers on the registry, builds the request and opens
 * the connection. The controller itself receives both the connection status callbacks (accept) and
 * the raw messages (onMessage). A shared state field, read and written by these callbacks and by
 * the registered handlers, decides which of them may still report a result.
 */
package app.driver.common;

import est.connection.model.JsonModel;
import est.connection.model.ModelRegistry;
import est.connection.api.MessageSink;
import est.connection.api.IntCallback;
import est.connection.api.Transport;
import est.connection.packet.ServerList;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.command.CallsignListRequest;
import est.driver.command.CmdResult;
import est.driver.command.ServerInfo;
import est.driver.json.CallsignInfo;
import est.driver.user.DriverSession;
import est.connection.Connector;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Контроллер обзвона
 */
public class CallController implements IntCallback, MessageSink {

    public static interface CallListener {
        /**
         * Вызывается при удачном получении списка звонков
         * 
         * @param calls Хранилище с записями звонков
         */
        public void onCallsLoaded(LinkedList<CallRecord> calls);

        /**
         * Вызывается при ошибке во время получения списка звонков
         * 
         * @param error Текст ошибки
         */
        public void onError(String error);
    }

    /**
     * Serializable value holding one call entry; the constructor only copies both fields.
     */
    public static class CallRecord implements Serializable {
        /**
         * Номер звонка
         */
        public String number;
        /**
         * Время звонка
         */
        public long time;

        public CallRecord(String number, long time) {
            super();
            this.number = number;
            this.time = time;
        }
    }

    /**
     * Parses each incoming message into the model types registered in connect() and routes each
     * one to its handler.
     */
    ModelRegistry dispatcher = new ModelRegistry();

    /**
     * Коннекшн для получения списка звонков
     */
    Connector connection;

    /**
     * Слушатель для обработки полученных данных
     */
    CallListener listener;

    /**
     * Filled by the CallsignInfo handler during dispatch and handed to the listener as-is on
     * success.
     */
    LinkedList<CallRecord> records = new LinkedList<CallRecord>();

    @Override
    public void onError(String error) {
        // не используется
    }

    @Override
    public void onMessage(String message) {
        // Only the first message after connect() is processed; state moves to 2 before dispatch so
        // the CmdResult handler can switch it to 3 on a server error.
        if(state==1) {
            state=2;
            dispatcher.dispatch(message);
            // Still 2 means no CmdResult error was seen; an empty list is then reported as an
            // error too, so onCallsLoaded is only called with at least one record.
            if(state==2) {
                if(records.size()==0) {
                    listener.onError(ESTApp.instance.getString(R.string.cls_nocalls));                
                    state=3;
                } else
                    listener.onCallsLoaded(records);
            }
        }

    }

    /**
     * 0 before connect, 1 while waiting for the reply, 2 once the reply is handled, 3 after an
     * error was reported.
     */
    private int state=0; 

    /**
     * Подключиться к серверу для получения списка звонков
     * @param listener Обработчик результата
     * @param info Данные о сервере
     * @param session Данные сессии водителя
     */

    public void connect(CallListener listener, ServerInfo info, DriverSession session) {
        connect(listener, info, session, null);
    }
    /**
     * Must run before any message arrives, because it sets state to 1, the only state in which
     * onMessage does anything.
     */
    public void connect(CallListener listener, ServerInfo info, DriverSession session, Transport t) {
        state=1;
        this.listener = listener;
        
        dispatcher.register(new CmdResult(), new ModelRegistry.ModelListener() {
            
            @Override
            public void onModelUpdated(JsonModel model) {
                CmdResult result=(CmdResult) model;
                // Any result code other than 1 is treated as a failure; state 3 stops the list
                // reporting that follows dispatch in onMessage.
                if(result.getResultCode()!=1) {
                    CallController.this.listener.onError(result.getError());
                    state=3;
                }
            }
        }).register(new CallsignInfo(), new ModelRegistry.ModelListener() {
            
            @Override
            public void onModelUpdated(JsonModel model) {
                CallsignInfo ci=(CallsignInfo) model;
                records.add(new CallRecord(ci.getCallsignName(), ci.getDriverId()));
                
            }
        });


        // The controller is passed twice: once as the status callback and once as the message
        // sink.
        connection = new Connector(this, this, t);

        ServerList list = new ServerList(info.getServerAddrs());

        CallsignListRequest request = new CallsignListRequest(session.getDeviceImei(), session.getMobileDeviceId(),
                info.getOrgId());

        connection.connect(list, request);
    }

    @Override
    public void accept(int status) {
        // Status 2 is always reported as a connection failure; status 1 only while no reply has
        // been handled (state 0 or 1), so a status 1 after a successful load is ignored.
        if( (status==2) ||
            (status==1 && state<2)) {
            listener.onError(ESTApp.instance.getString(R.string.cls_badconnect));
            state=3;
        }
    }

}
