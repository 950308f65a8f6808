// Stand-in for the SponsorPay SDK: a failed coins request (the stand-in never fails).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
}
