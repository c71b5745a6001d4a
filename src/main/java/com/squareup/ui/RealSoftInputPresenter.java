/*
 * RealSoftInputPresenter is the SoftInputPresenter bound by its nested Module. It records once, at
 * construction, whether the device is a tablet. prepKeyboardForScreen hides the keyboard and picks
 * a mode per screen key, then hands it to setSoftInputMode, which writes its flags to the attached
 * activity's window.
 */
package com.squareup.ui;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.squareup.container.ContainerTreeKey;
import com.squareup.container.HasSoftInputModeForPhone;
import com.squareup.util.Device;
import com.squareup.util.Views;

import dagger.Binds;

import javax.inject.Inject;

import shadow.com.squareup.workflow.SoftInputMode;
import shadow.mortar.Presenter;
import shadow.mortar.bundler.BundleService;

/**
 * Sets the soft input mode of the presented activity's window.
 */
@SoftInputPresenter.SharedScope
public class RealSoftInputPresenter extends Presenter<Activity> implements SoftInputPresenter {

  private final boolean showTabletUi;

  @Override protected BundleService extractBundleService(Activity activity) {
    return BundleService.getBundleService(activity);
  }

  @Inject RealSoftInputPresenter(Device device) {
    // The value is fixed when the presenter is created and is not re-read later.
    showTabletUi = device.isTablet();
  }

  @Override public void prepKeyboardForScreen(
      @NonNull ContainerTreeKey treeKey,
      @NonNull SoftInputMode softInputModeForTabletScreen) {
    // With no activity attached, the keyboard is left as it is and no mode changes.
    if (!hasView()) return;

    // The keyboard is hidden before the mode changes.
    Views.hideSoftKeyboard(getView().getWindow().getDecorView());

    // On a tablet the given tablet mode is applied. On a phone the mode is PAN, unless a key
    // implementing HasSoftInputModeForPhone gives its own.
    SoftInputMode newSoftInputMode = SoftInputMode.PAN;
    if (showTabletUi) {
      newSoftInputMode = softInputModeForTabletScreen;
    } else if (treeKey instanceof HasSoftInputModeForPhone) {
      newSoftInputMode = ((HasSoftInputModeForPhone) treeKey).getSoftInputMode();
    }
    setSoftInputMode(newSoftInputMode);
  }

  @Override public void setSoftInputMode(@NonNull SoftInputMode softInputMode) {
    if (getView() == null) return;

    // This replaces the window's previous soft input mode with the mode's flags.
    getView().getWindow().setSoftInputMode(softInputMode.getFlags());
  }

  @dagger.Module
  public static abstract class Module {
    /**
     * The binding hands this class out wherever SoftInputPresenter is injected.
     */
    @Binds abstract SoftInputPresenter bindSoftInputPresenter(RealSoftInputPresenter presenter);
  }
}
