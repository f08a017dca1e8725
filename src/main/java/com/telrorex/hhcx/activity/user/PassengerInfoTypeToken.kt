/*
 * Gives Gson the PassengerInfo type for decrypting certificates in OrderListActivity.
 */
package com.telrorex.hhcx.activity.user

import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.model.passenger.PassengerInfo

class PassengerInfoTypeToken : TypeToken<PassengerInfo>() {
}
