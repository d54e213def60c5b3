/*
 * Signs a purchase string with a fresh RSA key pair, then logs that purchase once as signed and
 * once with altered data. The log is then read to check that the manager reports both the passing
 * and the failing validation, and that the library records the valid purchase.
 */
package com.beldavel;

import static org.junit.Assert.assertTrue;

import com.beldavel.LLAppsFlyerManager.LLAppsFlyerManager;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

public class AppsFlyerPurchaseTest extends AppTest {
    @Test
    public void purchaseIsValidatedWithTheKeyAndSignature() throws Exception {
        LLAppsFlyerManager.LLAppsFlyerInit("devkey", "player-1", false, null, null);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // The public key is passed as base64 of its X.509 encoding, which is the form the
        // validator decodes.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        LLAppsFlyerManager.LLAppsFlyerLogPurchase(key, signature, data, "USD", "0.99");
        // Replacing coins with gems changes the signed bytes, so the same signature no longer
        // verifies and the signature-mismatch failure is expected.
        LLAppsFlyerManager.LLAppsFlyerLogPurchase(key, signature, data.replace("coins", "gems"), "USD", "0.99");
        assertTrue(logs("LLAppsFlyerManager").contains("onValidateInApp"));
        assertTrue(logs("LLAppsFlyerManager").contains("onValidateInAppFailure The signature does not match the purchase data"));
        assertTrue(logs("AppsFlyerLib").contains("purchase 0.99 USD valid"));
    }
}
