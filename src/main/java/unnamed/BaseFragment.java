/*
 * Empty Fragment subclass that RecyclerListFragment and other fragments extend.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
