/*
 * Stores one pair name as a Realm record; the name is the primary key, so each pair is kept once.
 */
package bitcoin.pricelist;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Pairs extends RealmObject{
    @PrimaryKey
    private String pair;

    public Pairs() {
    }

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }
}
