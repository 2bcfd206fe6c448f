/*
 * Empty marker class whose annotation carries data-binding build information.
 */
package com.dalteza.myreceipts;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
