/*
 * Abstract base for fragments hosted by FitsLayout; its behavior comes entirely from XFragment.
 */
package com.lorrotor.ui;

import com.lorrotor.ui.fits.XFragment;

public abstract class VFragment extends XFragment {}
