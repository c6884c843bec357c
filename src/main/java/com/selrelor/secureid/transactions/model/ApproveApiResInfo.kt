/*
 * Carries the success flag, status and message returned by an approve call.
 */
package com.selrelor.secureid.transactions.model

data class ApproveApiResInfo(
    val success: Boolean,
    val status: String,
    val msg: String
)
