/*
 * Supplies the PassengerInfo type that Gson needs to parse decrypted passenger data in
 * TripDetailActivity.
 */
package com.telrorex.hhcx.activity.trip

import com.google.gson.reflect.TypeToken
import com.telrorex.hhcx.model.passenger.PassengerInfo

class PassengerInfoTypeToken : TypeToken<PassengerInfo>()
