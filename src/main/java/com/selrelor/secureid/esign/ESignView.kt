package com.selrelor.secureid.esign

import com.selrelor.secureid.app.AccountInfo

/**
 * What ESignWebViewModel asks of the screen hosting the e-sign web page.
 */
interface ESignView {
    fun showAccountsDialog(accounts: List<AccountInfo>, title: String)
    fun displayMessage(message: String)
}
