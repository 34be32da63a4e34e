/*
 * Data binding mapper that registers two layouts under local ids 1 and 2 and names the library's
 * base adapters mapper as its only dependency.
 */
package com.dalnotix.superimpose;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * A capacity of 2 matches the two entries put in the static block.
   */
  public final static SparseIntArray layoutIds = new SparseIntArray(2);
  static {
    layoutIds.put(R.layout.image_color_adjust_layout, 1);
    layoutIds.put(R.layout.image_shadow_adjust_layout, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
