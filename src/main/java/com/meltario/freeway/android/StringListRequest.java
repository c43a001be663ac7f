/*
 * A String-typed request that keeps a reference to the RequestFactory that built it. Method, URL,
 * handler, params and parser go straight to the base class, and deliverBody does nothing with the
 * data it receives.
 */
package com.meltario.freeway.android;

import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.Request;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ResponseParser;

import java.util.List;

class StringListRequest extends Request<String> {

  final RequestFactory owner;

  StringListRequest(RequestFactory owner, HttpRequest.HttpMethod method, String url, ResponseHandler responseHandler, List params, ResponseParser parser) {
    super(method, url, responseHandler, params, parser);
    this.owner = owner;
  }

  @Override
  protected void deliverBody(Object data) {

  }
}
