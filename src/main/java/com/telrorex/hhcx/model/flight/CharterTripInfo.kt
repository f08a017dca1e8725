/*
 * Mutable holder of three non-null strings, date, dptCity and arrCity, with no defaults.
 */
package com.telrorex.hhcx.model.flight

data class CharterTripInfo (var date:String,
                            var dptCity:String,
                            var arrCity:String)
