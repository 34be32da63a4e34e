// Stand-in for the data binding runtime (androidx.databinding): the base adapters library's
// mapper, which maps no layouts.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
