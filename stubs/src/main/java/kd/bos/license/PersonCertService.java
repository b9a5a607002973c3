package kd.bos.license;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the platform's person certificate (licence) service. It always refuses: it binds
 * no person to a certificate, has no certificate left, and a recalculation changes nothing.
 */
public class PersonCertService {

    /** The persons (by person index id) among these that a certificate is bound to: none. */
    public static Set<Long> getBoundPersons(Collection<Long> personIndexIds) {
        return new HashSet<>();
    }

    /** How many certificates are left: none. */
    public static int getRemainingCount() {
        return 0;
    }

    /** Recalculates the certificates of these persons: nothing changes. */
    public static void recalculate(List<Long> personIds) {
    }
}
