package com.selrelor.secureid.transactions.model

/**
 * weightage ranks the statuses from ACCEPTED (5) down to PENDING (1).
 */
enum class TransactionStatus private constructor(val weightage: Int) {
    ACCEPTED(5), REJECTED(4), ERROR(3), EXPIRED(2), PENDING(1);

    companion object {

        fun fromStatusString(statusString: String): TransactionStatus {
            val status: TransactionStatus

            // Unknown status strings fall back to PENDING
            status = try {
                // valueOf matches the exact constant name, so "ACCEPTED" maps to ACCEPTED while
                // "accepted" or "DONE" becomes PENDING.
                TransactionStatus.valueOf(statusString)
            } catch (e: IllegalArgumentException) {
                TransactionStatus.PENDING
            }

            return status
        }
    }
}
