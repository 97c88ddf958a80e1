/*
 * Shared string keys and event-type names for reading push payloads and socket messages. In the
 * code shown, PusherSocket compares a message's data.type field, ignoring case, against
 * TYPE_LOGOUT, PERMISSIONS_UPDATED, CAMERAS_UPDATED, GROUPS_UPDATED, CAMERA_GROUPS_SYNCED and the
 * MARK_ values. It also uses TOKEN_PUSH and USER_PUSH as the event names it binds on its two
 * private channels. Doubled backslashes are Kotlin escapes, so at runtime "App\\Events\\UserPush"
 * holds the text App\Events\UserPush.
 */
package by.pribevia.cctv.network.fcm

/**
 * Values that are common for all parts for keys and fields in FCM
 */
const val SUCCESS = "success"
const val ERROR = "error"
const val STATUS = "status"
const val DATA = "data"
const val SERVICES = "services"
const val TYPE = "type"
const val ID = "id"
const val AVAILABLE_SERVICES = "available_services"
const val AVAILABLE_SERVICES_KEY = "available_services_key"
const val PAYMENT = "payment"
const val MAINTENANCE = "maintenance"
const val CONTRACT = "contract"
const val INSTANCE = "instance"

/**
 * Types of Push responses
 */
const val TYPE_ADD_CONTRACT = "App\\IntegrationBus\\Flows\\AddContractByLogin"

/**
 * Matched ignoring case, so a type of "LOGOUT" takes the same logout branch in PusherSocket.
 */
const val TYPE_LOGOUT = "logout"
const val TYPE_EMAIL_CONFIRMED = "email_confirmed"
const val TYPE_PAYMENT_CARD = "ProcessAssistOrder"
const val TYPE_DELETE_CONTRACT = "DeleteContract"
const val TYPE_UPDATE = "App\\IntegrationBus\\Flows\\UpdateContract"
const val TYPE_ADD_CONTRACT_BY_PHONE = "App\\IntegrationBus\\Flows\\AddContractByPhone"
const val TYPE_ADD_SERVICE = "App\\IntegrationBus\\Flows\\AddService"
const val TYPE_CHANGE_APPLICATION_TARIFF = "App\\IntegrationBus\\Flows\\ChangeApplicationTariff"
const val TYPE_UPDATE_BALANCE = "App\\IntegrationBus\\Flows\\UpdateBalance"
const val TYPE_TICKET_MESSAGE = "App\\TicketAnswer"
const val TYPE_UNBLOCK_SERVICE = "App\\IntegrationBus\\Flows\\Unblock"
const val TYPE_REMOVE_SERVICE = "App\\IntegrationBus\\Flows\\RemoveService"
const val TYPE_GET_APP_OPTIONS = "App\\IntegrationBus\\Flows\\GetAcssServices"
const val TYPE_PROMISED_PAYMENTS = "App\\IntegrationBus\\Flows\\GetPromisedPayments"
const val TYPE_PROCEEDED_PAYMENTS = "App\\IntegrationBus\\Flows\\GetProceededPayments"
const val TYPE_PROMISE_PAYMENT = "App\\IntegrationBus\\Flows\\RegisterPromisedPayment"
const val TYPE_BILL_DETILS_PHONE = "App\\IntegrationBus\\Flows\\R7CT"
const val TYPE_STATISTICS = "App\\IntegrationBus\\Flows\\GetTraffic"

//socket events
const val PERMISSIONS_UPDATED = "permissions_updated"
/**
 * For CAMERAS_UPDATED and the three MARK_ values, the handler also reads a nested data field and
 * parses it with Gson; the other socket types carry only their name onward.
 */
const val CAMERAS_UPDATED = "cameras_updated"
const val GROUPS_UPDATED = "groups_updated"
const val CAMERA_GROUPS_SYNCED = "camera_groups_synced"

const val MARK_UPDATED = "mark_updated"
const val MARK_CREATED = "mark_created"
const val MARK_DELETED = "mark_deleted"

/**
 * Event names bound on the private channels: USER_PUSH on the user channel and TOKEN_PUSH on the
 * token channel. An event with any other name on those channels does not reach onEvent.
 */
const val USER_PUSH = "App\\Events\\UserPush"
const val TOKEN_PUSH = "App\\Events\\TokenPush"

/**
 * Holds the same text as USER_PUSH.
 */
const val EVENTS_USERPUSH = "App\\Events\\UserPush"
const val PUSHER_SUBSCRIBE = "pusher:subscribe"
const val PLACE_ASSIST_ORDER = "PlaceAssistOrder"
const val APPLICATION_ID = "application_id"
const val CONTRACT_ID = "contract_id"
const val RID = "rid"
const val SUBSCRIBE = "subscribe"


const val PROMO = "promo"
const val NEWS = "news"
const val CONTRACT_APPLICATION_ID = "contract_application_id"
const val NO_MANAGEABLE_CONTRACTS = "no-manageable-contracts"
const val VOICE_CODE_SENT = "voice-code-sent"
const val TRANSACTION_DETAILS = "transaction_details"
