/*
 * Concrete provider of JSON arrays that adds nothing to the base provider.
 */
package com.talrabex.android.input.simeji.theme.template;

import com.talrabex.android.input.simeji.theme.common.data.provider.AbstractDataProvider;

import org.json.JSONArray;

public class GalleryDataProvider extends AbstractDataProvider<JSONArray> {
}
