/*
 * Holds one account record from a network response as an immutable data class, with snake_case
 * property names and the account's cameras as a list of Camera objects.
 */
package by.pribevia.cctv.network.models

/**
 * Fields typed Any carry values of no fixed type, so callers must check or cast them before use;
 * csa_address is the only property declared nullable.
 */
data class TreeResponse(
    val id: Int,
    val user_id: Int,
    val login: String,
    val btk_id: String,
    val error: Any,
    val line_type: Int,
    val max_promised_payment_amount: String,
    val balance: Double,
    val status: String,
    val accsn: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: Any,
    val contract_name: String,
    val refreshed_at: String,
    val weight: Int,
    val hash2: Any,
    val is_telephony: Int,
    val is_cctv: Int,
    val is_cctv_available: Int,
    val name: String,
    val addresses: String,
    val csa_address: String?,
    val client_type: Int,
    val contacts: List<String>,
    val can_add_funds: Boolean,
    val bills: List<Any>,
    val has_blocking: Boolean,
    val cameras_count: Int,
    val cameras: List<Camera>
)
