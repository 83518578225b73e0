package drarelor.com.calgarycab.Fragements;

/**
 * The policy notices (ntype "P") with their states; Agree records an acceptance.
 */
public class PolicyFragment extends NotificationsFragment {

    public PolicyFragment() {
        title = "Policy";
        // The notice type "P" selects the policy notices out of P, N and Q.
        ntype = "P";
    }
}
