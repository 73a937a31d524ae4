/*
 * Limits the Realm schema declared by this module to the coin and pair classes.
 */
package bitcoin.pricelist;

@io.realm.annotations.RealmModule(classes = {CryptoCoin.class, Pairs.class})
public class RealmModule {
}
