package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * The params of one JSON-RPC call. They stay a live JSON object until the batch is built, so a
 * transaction may still change a value it has added.
 */
final class RpcRequest {
  private final JSONObject params = new JSONObject();

  final RpcRequest setUserId(String userId) {
    return addParameter("userId", userId);
  }

  final RpcRequest setGroupId(String groupId) {
    return addParameter("groupId", groupId);
  }

  final RpcRequest setAlbumId(String albumId) {
    return addParameter("albumId", albumId);
  }

  final RpcRequest setMediaItemId(String mediaItemId) {
    return addParameter("mediaItemId", mediaItemId);
  }

  final RpcRequest setCount(int count) {
    return addParameter("count", Integer.valueOf(count));
  }

  final RpcRequest addParameter(String key, Object value) {
    Util.putJsonValue(params, key, value);
    return this;
  }

  final JSONObject getParameters() {
    return params;
  }
}
