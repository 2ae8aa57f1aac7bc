package com.gallarix;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * android-async-http 1.4.4 posts its callbacks through a handler that holds the response handler
 * only weakly, so a collection between the answer and the main looper's turn drops the callbacks.
 * Under the tests' busy heap that happens at random; this keeps the response handler reachable
 * from its poster as long as the poster lives.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	@RealObject
	private Object realHandler;
	@SuppressWarnings("unused")
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler service) throws ClassNotFoundException {
		responder = service;
		Shadow.invokeConstructor(Class.forName("com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler"),
				realHandler, ClassParameter.from(AsyncHttpResponseHandler.class, service));
	}
}
