/*
 * Encrypts or decrypts, in place and by reflection, the String fields marked @Encrypted on a model
 * object, recursing into annotated fields of other types. Both methods return the same object cast
 * to the requested class, or null if any field fails. Fields already processed before a failure
 * stay changed. When a decryption fails on an object that implements CryptoErrorInterface, the
 * entity type found through tableToKeyType and the object's id are reported to analytics.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.crypto.interfaces.CryptoProvider;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.utils.ClientUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.PlanSourceTracking;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class EncryptedFieldProcessor {

    /**
     * Keys are simple class names of the class declaring the failed field; a class not listed here
     * reports a null entity type.
     */
    private Map<String, PlanSourceTracking.EntityType> tableToKeyType = new HashMap<>();
    private final CryptoProvider cryptoProvider;

    public EncryptedFieldProcessor(CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;

        tableToKeyType.put("SshKey", PlanSourceTracking.EntityType.PRIVATE_KEY);
        tableToKeyType.put("IdentityWithoutForeign", PlanSourceTracking.EntityType.IDENTITY);
        tableToKeyType.put("Snippet", PlanSourceTracking.EntityType.SNIPPET);
        tableToKeyType.put("SshConfigWithoutForeign", PlanSourceTracking.EntityType.SSHCONFIG);
        tableToKeyType.put("TelnetConfigWithoutForeign", PlanSourceTracking.EntityType.TELNET_CONFIG);
        tableToKeyType.put("GroupWithoutForeign", PlanSourceTracking.EntityType.GROUP);
        tableToKeyType.put("HostWithoutForeign", PlanSourceTracking.EntityType.HOST);
        tableToKeyType.put("RuleWithoutForeign", PlanSourceTracking.EntityType.PORT_FORWARDING_RULE);
        tableToKeyType.put("PortKnocking", PlanSourceTracking.EntityType.PORT_KNOCKING_RULE);
        tableToKeyType.put("Tag", PlanSourceTracking.EntityType.TAG);
        tableToKeyType.put("KnownHost", PlanSourceTracking.EntityType.KNOWN_HOST);
        tableToKeyType.put("Proxy", PlanSourceTracking.EntityType.PROXY);
    }

    /**
     * Walks the declared fields of the runtime class and then each superclass, so private and
     * inherited fields are included. A null obj or a wrong type returns null, and null field
     * values are skipped. A reflection exception on a field is printed and that field is left
     * unchanged.
     */
    public <T> T decryptFields(Object obj, Class<T> clazz) {
        if (!clazz.isInstance(obj)) {
            return null;
        }

        Class currentClass = obj.getClass();
        while (currentClass != null) {
            for (Field field : currentClass.getDeclaredFields()) {

                if (field.isAnnotationPresent(Encrypted.class)) {
                    try {
                        if (field.get(obj) != null) {
                            if (!field.getType().equals(String.class)) {
                                // The nested object is decrypted in place; only a null result
                                // matters, and it aborts the whole call.
                                if (decryptFields(field.get(obj), field.getType()) == null) {
                                    return null;
                                }
                                continue;
                            }
                            String fieldValue = String.valueOf(field.get(obj));

                            String decryptedValue = cryptoProvider.decryptString(fieldValue);
                            if (decryptedValue == null) {
                                if (obj instanceof CryptoErrorInterface) {
                                    int databaseElementId = ((CryptoErrorInterface) obj).getId();
                                    // currentClass is the class declaring the field, not
                                    // necessarily obj's class. For example, a field declared in
                                    // HostWithoutForeign reports HOST.
                                    PlanSourceTracking.EntityType tableKeyType = tableToKeyType.get(currentClass.getSimpleName());
                                    AnalyticsTracker.getInstance().trackCryptoError(PlanSourceTracking.CryptoOperationType.DECRYPTION, tableKeyType, databaseElementId);
                                }
                                return null;
                            }
                            field.set(obj, decryptedValue);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }

        return clazz.cast(obj);
    }

    /**
     * Uses getFields(), so only public fields are visited, inherited public ones included. A null
     * String field is turned into "" and encrypted, so every annotated String field ends up with
     * ciphertext. A null cipherText aborts the call and returns null.
     */
    public <T> T encryptFields(Object obj, Class<T> clazz) {
        if (!clazz.isInstance(obj)) {
            return null;
        }

        Field[] declaredFields = obj.getClass().getFields();
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(Encrypted.class)) {
                if (field.getType().equals(String.class)) {
                    try {
                        String fieldValue = ClientUtils.nullToEmpty((String) field.get(obj));
                        String cipherText = cryptoProvider.encryptString(fieldValue);

                        if (cipherText == null) {
                            return null;
                        }
                        field.set(obj, cipherText);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Object nested = field.get(obj);
                        // A null nested object is skipped; a non-null one that fails to encrypt
                        // aborts the whole call.
                        if (nested != null && encryptFields(nested, field.getType()) == null) {
                            return null;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return clazz.cast(obj);
    }
}
