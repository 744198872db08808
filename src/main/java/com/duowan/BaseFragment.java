/*
 * Base fragment whose resume, pause and hidden-change overrides only delegate to the support
 * Fragment.
 */
package com.duowan;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

}
