/*
 * loadInto adds one entry to the map ARouter passes in: the group name mapped to its group class.
 * Another group would need one more put.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * As arouter-compiler generates it for the status module: group "status" is loaded from
 * ARouter$$Group$$status.
 */
public class ARouter$$Root$$status implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("status", ARouter$$Group$$status.class);
  }
}
