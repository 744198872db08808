/*
 * Creates a React fragment that stores its component name and launch options in its arguments
 * bundle; the two overrides read them back.
 */
package com.duowan;

import android.os.Bundle;

import com.duowan.react.ReactFragment;

public class AppReactFragment extends ReactFragment {

  /**
   * These keys must match the ones read in getMainComponentName and getLaunchOptions. The
   * arguments bundle is kept when the system re-creates the fragment.
   */
  protected static Bundle createArguments(String componentName, Bundle launchOptions) {
    Bundle bundle = new Bundle();
    bundle.putString("component_name", componentName);
    bundle.putBundle("launch_options", launchOptions);
    return bundle;
  }

  public static AppReactFragment newInstance(String componentName, Bundle launchOptions) {
    AppReactFragment fragment = new AppReactFragment();
    fragment.setArguments(createArguments(componentName, launchOptions));
    return fragment;
  }

  @Override
  protected String getMainComponentName() {
    return getArguments().getString("component_name");
  }

  @Override
  protected Bundle getLaunchOptions() {
    return getArguments().getBundle("launch_options");
  }


}
