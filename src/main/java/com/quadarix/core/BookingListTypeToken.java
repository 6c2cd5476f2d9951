package com.quadarix.core;

/**
 * Supplies the type MPBookingService hands to MPJsonParser.toJson for a booking request body.
 */
class BookingListTypeToken extends com.google.gson.reflect.TypeToken<BookingRequestBody> {
    BookingListTypeToken() {
    }
}
