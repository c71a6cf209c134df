/*
 * Stand-in for the billing service, which is not rebuilt. It takes the request and never answers:
 * every purchase stays unpaid, so nothing is granted and the form keeps waiting.
 */
package unnamed;

import com.quavara.demon.PurchaseForm;

public class PaymentRequest {
    public PaymentRequest(PurchaseForm form) {
    }

    public void requestPayment(int price, String code) {
    }
}
