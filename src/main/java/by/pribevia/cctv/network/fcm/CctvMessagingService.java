/*
 * Firebase messaging service that turns incoming data messages into EventBus events. It reads the
 * message's type field and picks one branch per flow type. Each branch builds an event from JSON
 * or plain fields and posts it, either sticky or plain. Any exception thrown while doing this is
 * caught in onMessageReceived, so a failed message produces no event and no crash.
 */
package by.pribevia.cctv.network.fcm;

import by.pribevia.cctv.App;
import by.pribevia.cctv.network.bus.AddContractEvent;
import by.pribevia.cctv.network.bus.AppOptionsEvent;
import by.pribevia.cctv.network.bus.DeleteContractEvent;
import by.pribevia.cctv.network.bus.UpdateEventContract;
import by.pribevia.cctv.network.models.ErrorContract;
import by.pribevia.cctv.network.models.UpdateBalanceModel;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

public class CctvMessagingService extends FirebaseMessagingService {
    private static final String TAG = CctvMessagingService.class.getSimpleName();
    public static final String AVAILABLE = "available";
    public static final String UNAVAILABLE = "unavailable";
    public static final String EXIST = "exist";
    public static final String NO_MANAGEABLE_CONTRACTS = "no-manageable-contracts";
    public static final String MAINTENANCE = "maintenance";
    public static final String SUBJECT = "subject";
    public static final String NEWS = "news";
    public static final String PROMO = "promo";
    public static final String ID = "id";
    public static final String PAYMENT = "payment";
    private static final String AVAILABLE_SERVICES_KEY = "available_services_key";
    public static final String TYPE = "type";
    public static final String SERVICES = "services";
    public static final String CCTV = "cctv";
    public static final String DATA = "data";
    public static final String INSTANCE = "instance";
    public static final String ERROR = "error";
    /**
     * Flow identifiers as the server sends them, compared case-insensitively against the type
     * field.
     */
    private static final String TYPE_ADD_CONTRACT_CCTV = "App\\IntegrationBus\\Flows\\AddCctvContract";
    private static final String TYPE_UPDATE_BALANCE = "App\\IntegrationBus\\Flows\\UpdateBalance";
    private static final String TYPE_GET_APP_OPTIONS = "App\\IntegrationBus\\Flows\\GetAcssServices";
    private static final String TYPE_UPDATE = "App\\IntegrationBus\\Flows\\UpdateContract";
    public static final String CONTRACT_APPLICATION_ID = "contract_application_id";
    /**
     * Unlike the other types this one has no namespace prefix and is also copied into the posted
     * event.
     */
    private static final String TYPE_DELETE_CONTRACT = "DeleteContract";

    public static final String CONTRACT = "contract";
    public static final String SUCCESS = "success";
    public static final String STATUS = "status";
    public static final String TRANSACTION_DETAILS = "transaction_details";
    public static final String RID = "rid";
    /**
     * Dates in payloads are parsed with this pattern, for example 2000-01-31 13:05:00.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Wraps the whole dispatch so that a parse error or a missing field ends processing of
        // this message only.
        try {
            showNotification(remoteMessage);
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    private void showNotification(RemoteMessage message) {
        // A missing type gives null here, and equalsIgnoreCase on each constant then returns
        // false, so no branch runs.
        String type = message.getData().get(TYPE);
        if (TYPE_ADD_CONTRACT_CCTV.equalsIgnoreCase(type)) {
            String addedContractDetails = message.getData().get(CONTRACT);
            String cctv = message.getData().get("cctv");
            String subject = message.getData().get("subject");
            String status = message.getData().get("status");
            // Gson fills only id and login from the contract JSON; the flat message fields are
            // copied in below.
            AddContractEvent addContractEvent = gson.fromJson(addedContractDetails, AddContractEvent.class);
            addContractEvent.setCctv(cctv);
            addContractEvent.setSubject(subject);
            addContractEvent.setStatus(status);
            // Only a status of exactly "error", in any letter case, marks the event as failed.
            addContractEvent.setError("error".equalsIgnoreCase(message.getData().get("status")));
            // The error path runs only when user storage exists; otherwise a failed event falls
            // through to the sticky post below.
            if (addContractEvent.isError() && App.getUserStorage() != null) {
                if (message.getData().get(ERROR) != null) {
                    ErrorContract error = gson.fromJson(message.getData().get(ERROR), ErrorContract.class);
                    // A parseable error payload replaces the subject with the server's error
                    // message.
                    addContractEvent.setSubject(error.getMessage());
                }
                // Error events are posted non-sticky and end processing here.
                EventBus.getDefault().post(addContractEvent);
                return;
            }
            // Success events are posted sticky only if some subscriber is registered for the type;
            // with none, the event is dropped.
            if (EventBus.getDefault().hasSubscriberForEvent(addContractEvent.getClass()))
                EventBus.getDefault().postSticky(addContractEvent);
        } else if (TYPE_UPDATE_BALANCE.equalsIgnoreCase(type)) {
            String updateBalanceString = message.getData().get(CONTRACT);
            UpdateBalanceModel updateBalanceModel = gson.fromJson(updateBalanceString, UpdateBalanceModel.class);
            // Gson returns null for a null or empty string, so a message without contract data
            // posts nothing.
            if (updateBalanceModel != null) {
                try {
                    EventBus.getDefault().postSticky(updateBalanceModel);
                } catch (Exception ignored) {
                    ignored.getMessage();
                }
            }
        } else if (TYPE_GET_APP_OPTIONS.equalsIgnoreCase(type)) {
            String appId = message.getData().get(CONTRACT_APPLICATION_ID);
            String availableServicesKey = message.getData().get(AVAILABLE_SERVICES_KEY);
            // The contract application id becomes appId, and the available-services key fills the
            // constructor's second slot.
            AppOptionsEvent appOptionsEvent = new AppOptionsEvent(appId, availableServicesKey);
            EventBus.getDefault().post(appOptionsEvent);
        } else if (TYPE_UPDATE.equalsIgnoreCase(type)) {
            String eventUpdateContract = message.getData().get(CONTRACT);
            UpdateEventContract updateEventContract = gson.fromJson(eventUpdateContract, UpdateEventContract.class);
            // The error is attached only when the message has an error key; otherwise
            // errorContract keeps what the contract JSON gave.
            if (message.getData().get(ERROR) != null) {
                ErrorContract errorContract = gson.fromJson(message.getData().get(ERROR), ErrorContract.class);
                updateEventContract.setErrorContract(errorContract);
            }
            try {
                // Posted non-sticky, so only subscribers registered at this moment receive it.
                EventBus.getDefault().post(updateEventContract);
            } catch (Exception ignored) {
                ignored.getMessage();
            }
        } else if (TYPE_DELETE_CONTRACT.equalsIgnoreCase(type)) {
            String id = message.getData().get(ID);
            String status = message.getData().get(STATUS);
            DeleteContractEvent deleteContractEvent = new DeleteContractEvent(id, type, status);
            EventBus.getDefault().post(deleteContractEvent);
        }
    }
}
