/*
 * Declares the storage calls for three linked records: contacts (ContactEntity), payment addresses
 * that point to a contact through contactId (PaymentAddressEntity), and rows that tie a payment
 * hash to a contact (TxContactCrossRef). The observe methods return an x71 value. Every lookup and
 * write instead takes a trailing continuation argument and returns Object. Addresses and
 * cross-refs are removed by contact id through their own deletePaymentAddresses and
 * deleteCrossRefs calls, apart from deleteContact.
 */
package com.evnovio.gudariwallet.data.db;

import java.util.List;

import unnamed.dc0;
import unnamed.ge0;
import unnamed.ie2;
import unnamed.jh1;
import unnamed.oh1;
import unnamed.pc0;
import unnamed.qc0;
import unnamed.wh4;
import unnamed.x71;

/** Data access for contacts, their payment addresses and their links to transactions. */
public interface ContactDao {

    // --- contacts ---
    x71 observeContacts();

    x71 observeContact(String id);

    Object findContact(String id, wh4 continuation);

    /**
     * Looks a contact up by its nostrPubkey field rather than by its id.
     */
    Object findByPubkey(String pubkey, ie2 continuation);

    Object insertContact(ContactEntity contact, ge0 continuation);

    Object updateContact(ContactEntity contact, pc0 continuation);

    Object deleteContact(String id, qc0 continuation);

    // --- payment addresses ---
    x71 observePaymentAddresses(String contactId);

    Object insertPaymentAddress(PaymentAddressEntity address, ge0 continuation);

    /**
     * Only type, address, label and isDefault can be changed here; contactId and addedAt are not
     * parameters, so an address cannot move to another contact through this call.
     */
    Object updatePaymentAddress(String id, String type, String address, String label, boolean isDefault,
                                qc0 continuation);

    Object deletePaymentAddress(String id, ge0 continuation);

    Object deletePaymentAddresses(String contactId, dc0 continuation);

    /**
     * Keyed by contact id and address type, the same pair PaymentAddressEntity stores next to its
     * isDefault flag.
     */
    Object clearDefaultAddress(String contactId, String type, ge0 continuation);

    // --- transaction cross-refs ---
    Object insertCrossRef(TxContactCrossRef row, ge0 continuation);

    Object insertCrossRefs(List rows, jh1 continuation);

    /**
     * Goes from a payment hash to contacts through the cross-ref rows.
     */
    Object findLinkedContacts(String paymentHash, wh4 continuation);

    Object deleteCrossRefs(String contactId, jh1 continuation);

    /**
     * The alias argument corresponds to ContactEntity.localAlias, which copy can also change.
     */
    Object updateAlias(String id, String alias, oh1 continuation);

    x71 observeContactCount();
}
