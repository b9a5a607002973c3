package kd.bos.db.tx;

/** Stand-in for the platform's transactions: there is none, the store keeps what was written. */
public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
