package com.cc.rest.client;

import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class Requester {

	/************************************************************************/
	/************************************************************************/
	/************************* INTERFACES ***********************************/
	/************************************************************************/
	/************************************************************************/
	public interface EndpointStep {
		/**
		 * Sets endpoint where the request will be sent
		 * 
		 * @param endpoint
		 * @return
		 */
		PathStep endpoint(String endpoint);
	}

	/* REQUESTER */

	/**
	 * Starts configuring http client with the configuration named
	 * "defaultConfiguration"
	 */
	public static PathStep request() {
		return request("defaultConfiguration");
	}
	
	/**
	 * Starts configuring http client with the named configuration.
	 * 
	 * @param connfigurationName
	 */
	public static PathStep request(String connfigurationName) {
		initClientAndWebResource(connfigurationName);
		return new RequesterSteps(ClientConfigurator.clientConfigurations.get(connfigurationName));
	}

	/**
	 * Throws a RuntimeException when the name is not among the registered configurations.
	 */
	private static void initClientAndWebResource(final String connfigurationName) {
		if (!ClientConfigurator.clientConfigurations.containsKey(connfigurationName)) {
			throw new RuntimeException(
					"Configuration with name '" + connfigurationName + "' does not exists! Cannot perform request!");
		}
		// mappersInitialized is never set here, so the mapper init calls run on every request.
		if (!mappersInitialized) {
			JSONMapperProvider.init();
			XMLMapperProvider.init();
		}
	}

	public interface RequestStep {
		/**
		 * Calls HTTP get method on current endpoint with the current path
		 */
		ResponseStep get(MEDIA_TYPE responseType);

		ResponseStep post(Object entity) throws Exception;

		ResponseStep post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception;

		/**
		 * Calls HTTP post method on current endpoint with the current path
		 * 
		 * @return
		 * @throws Exception
		 */
		ResponseStep post() throws Exception;

		/**
		 * Calls HTTP put method on current endpoint with the current path
		 * 
		 * @param entity
		 * @return
		 * @throws Exception
		 */
		ResponseStep put(Object entity) throws Exception;

		/**
		 * Calls HTTP method DELETE on current endpoint with the current path
		 * 
		 * @return
		 * @throws Exception
		 */
		ResponseStep delete() throws Exception;
	}

	/**
	 * Each constant wraps the JAX-RS media type sent as Accept or Content-Type and compared
	 * against the reply's type.
	 */
	public static enum MEDIA_TYPE {
		JSON(MediaType.APPLICATION_JSON_TYPE), XML(MediaType.APPLICATION_XML_TYPE), TEXT_HTML(
				MediaType.TEXT_HTML_TYPE), TEXT_PLAIN(MediaType.TEXT_PLAIN_TYPE), TEXT_XML(
						MediaType.TEXT_XML_TYPE), WILDCARD(MediaType.WILDCARD_TYPE), MULTIPART_FORM_DATA(
								MediaType.MULTIPART_FORM_DATA_TYPE), OCTET_STREAM(MediaType.APPLICATION_OCTET_STREAM_TYPE);

		private final MediaType contentType;

		MEDIA_TYPE(MediaType contentType) {
			this.contentType = contentType;
		}

		public MediaType getContentType() {
			return contentType;
		}

	}

	public static interface ResponseStep {
		/**
		 * Gets response object in typeof class
		 * 
		 * @param <T>
		 * @param clazz
		 * @return
		 * @throws Exception
		 */
		<T> T getResponseObject(Class<T> clazz) throws Exception;

		/**
		 * Gets response list of objects typed in clazz class
		 * 
		 * @param <T>
		 * @param clazz
		 * @return
		 * @throws Exception
		 */
		<T> List<T> getResponseList(Class<T> clazz) throws Exception;

		Response getResponse();

		void prettyPrint() throws Exception;

		void printEverything() throws Exception;
	}

	public static interface QueryParams extends RequestStep {
		QueryParams queryParam(IPARAM param, Object data);

		QueryParams queryParams(MultivaluedMap<String, String> params);
	}

	public interface PathStep {

		/**
		 * Builds full loaded path
		 * 
		 * @param e
		 * @return
		 */
		SubPathStep path(IREST_PATH e);

		/**
		 * Builds full loaded path from ordered list of strings
		 * 
		 * @param paths
		 * @return
		 */
		PathParamStep path(List<String> paths);
	}

	public interface SubPathStep extends PathParamStep {

		@Override
		PathParamStep subPath(IREST_PATH e);
	}

	public interface PathParamStep extends QueryParams {
		/**
		 * Appends to current path the sub path of the current path
		 * 
		 * @param e
		 * @return
		 */
		PathParamStep subPath(IREST_PATH e);

		/**
		 * Appends path param on a current path
		 * 
		 * @param param
		 *            object that should be used as path param to api
		 * @return query param interface
		 */
		QueryParams pathParam(Object param);
	}

	private static boolean mappersInitialized = false;

	/************************************************************************/
	/************************************************************************/
	/************************* STEPS ****************************************/
	/************************************************************************/
	/************************************************************************/

	private static class RequesterSteps implements PathStep, SubPathStep, PathParamStep, QueryParams, ResponseStep {
		private Response serverResponse;
		private MEDIA_TYPE responseType = MEDIA_TYPE.JSON;
		private final ClientConfiguration currentClientConfiguration;
		/**
		 * Each chain has its own target, so chains running on different threads at once keep their
		 * own path and query.
		 */
		private WebTarget webTarget;

		RequesterSteps(ClientConfiguration currentClientConfiguration) {
			this.currentClientConfiguration = currentClientConfiguration;
			webTarget = currentClientConfiguration.getConfiguredClient()
					.target(currentClientConfiguration.getTargetEndpoint());
		}

		private <T> T readErrorEntity(Class<T> objectType) throws Exception {
			// Error bodies are parsed with the mapper of the requested type, which the reply's type
			// has been checked against.
			return readEntity(objectType);
		}

		private <T> T readEntity(Class<T> objectType) throws Exception {

			// A 204 reply has no body, so null is returned instead of handing an empty stream to
			// the mapper.
			if (serverResponse.getStatus() == Response.Status.NO_CONTENT.getStatusCode()) {
				return null;
			}
			// Buffering lets the body be read again after checkForError or printEverything has
			// already consumed it as a String.
			serverResponse.bufferEntity();
			return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class),
					objectType);
		}

		private <T> List<T> readEntityAsList(Class<T> objectType) throws Exception {
			if (serverResponse.getStatus() == Response.Status.NO_CONTENT.getStatusCode()) {
				return null;
			}
			// The collection type is built from the mapper so each element is deserialized as
			// objectType, not as a generic map.
			return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class),
					ObjectMapperProvider.getObjectMapper(responseType).getTypeFactory().constructCollectionType(List.class, objectType));
		}

		private void checkForError() throws Exception {
			System.out.println("Server Response Media Type: " + serverResponse.getMediaType());
			System.out.println("Requested Response Media Type: " + responseType.getContentType());
			// A reply with no Content-Type skips this check; any other type must be compatible with
			// the requested one, so a parameter such as a charset is ignored.
			if (serverResponse.getMediaType() != null
					&& !serverResponse.getMediaType().isCompatible(responseType.getContentType())) {
				printEverything();
				throw new CCRestException(
						new RestError(HttpStatus.UNMATCHING_RESPONSE_TYPE, "Unmatching response type!",
								"Requested response type: " + responseType.getContentType()
										+ " , Received response type: " + serverResponse.getMediaType(),
								"This exception is caused due to asking for wrong request type! Check your request data and try again!",
								"", null));
			}
			// Any status whose text starts with "2" passes; other statuses have their body printed
			// and then parsed as a RestError before throwing.
			if (!String.valueOf(serverResponse.getStatus()).startsWith("2")
					&& serverResponse.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
				// The body is buffered so it can be printed as a String here and still be parsed
				// again by readErrorEntity.
				serverResponse.bufferEntity();
				System.out.println(serverResponse.readEntity(String.class));
				System.out.println("========ERROR JSON=======");
				throw new CCRestException(readErrorEntity(RestError.class));
			}
		}

		@Override
		public <T> List<T> getResponseList(Class<T> clazz) throws Exception {

			checkForError();
			return readEntityAsList(clazz);
		}

		@Override
		public <T> T getResponseObject(Class<T> clazz) throws Exception {
			// List types cannot be read through readEntity, so callers are sent to
			// getResponseList, which builds the generic collection type.
			if (List.class.isAssignableFrom(clazz)) {
				throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed",
						"For getting list of objects use getResponseList method!",
						"For getting list of objects use getResponseList method!", "", null));
			}
			checkForError();
			// String results are returned as the raw body without going through the object mapper.
			if (String.class.isAssignableFrom(clazz)) {
				return (T) serverResponse.readEntity(String.class);
			}
			return readEntity(clazz);
		}

		@Override
		public Response getResponse() {
			return serverResponse;
		}

		@Override
		public void prettyPrint() throws JsonGenerationException, JsonMappingException, IOException {
			// The body is read as a plain Object and written back with indentation, so field order
			// and values follow the mapper's defaults.
			System.out.println(ObjectMapperProvider.getObjectMapper(responseType).writerWithDefaultPrettyPrinter()
					.writeValueAsString(serverResponse.readEntity(Object.class)));
		}

		@Override
		public void printEverything() throws JsonGenerationException, JsonMappingException, IOException {
			serverResponse.bufferEntity();
			System.out.println(serverResponse.readEntity(String.class));
		}

		@Override
		public ResponseStep get(MEDIA_TYPE responseType) {
			System.out.println("======= GET " + webTarget);
			this.responseType = responseType;
			long startTime = System.currentTimeMillis();
			serverResponse = webTarget.request(responseType.getContentType()).get();
			// Integer division truncates to whole seconds; a 999 ms call prints 0.
			System.out.println(
					"Total request read time: " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
			return this;
		}

		@Override
		public ResponseStep post(Object entity) throws Exception {
			System.out.println("======= POST " + webTarget);
			// This overload always sends and expects JSON, replacing any type set by an earlier
			// get.
			responseType = MEDIA_TYPE.JSON;
			serverResponse = webTarget.request(responseType.getContentType())
					.post(Entity.entity(entity, responseType.getContentType()));
			checkForError();
			return this;
		}

		@Override
		public ResponseStep post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception {
			System.out.println("======= POST " + webTarget);
			this.responseType = responseType;
			serverResponse = webTarget.request(responseType.getContentType())
					.post(Entity.entity(entity, requestType.getContentType()));
			checkForError();
			return this;
		}

		@Override
		public ResponseStep post() throws Exception {
			System.out.println("======= POST " + webTarget);
			// No Accept type is set and no body is sent; responseType keeps its last value, so
			// checkForError compares against that type.
			serverResponse = webTarget.request().post(null);
			checkForError();
			return this;
		}

		@Override
		public ResponseStep put(Object entity) throws Exception {
			System.out.println("======= PUT " + webTarget);
			responseType = MEDIA_TYPE.JSON;
			serverResponse = webTarget.request(responseType.getContentType())
					.put(Entity.entity(entity, responseType.getContentType()));
			checkForError();
			return this;
		}

		@Override
		public ResponseStep delete() throws Exception {
			System.out.println("======= DELETE " + webTarget);
			// As with post(), the response type checked is whatever was set last, JSON by default.
			serverResponse = webTarget.request().delete();
			checkForError();
			return this;
		}

		@Override
		public QueryParams queryParam(IPARAM param, Object data) {
			String stringValue = null;
			// Null and values whose text is empty add no parameter at all, and the chain continues
			// unchanged.
			if (data != null && !String.valueOf(data).isEmpty()) {
				// Dates use the JSON mapper's configured date format so query values match what
				// the server parses for dates.
				if (data instanceof Date) {
					stringValue = ObjectMapperProvider.getObjectMapper(MEDIA_TYPE.JSON).getSerializationConfig()
							.getDateFormat().format((Date) data);
				} else {
					stringValue = String.valueOf(data);
				}
				webTarget = webTarget.queryParam(param.getStringValue(), data != null ? stringValue : null);
				return this;
			}
			return this;
		}

		@Override
		public QueryParams queryParams(MultivaluedMap<String, String> params) {
			if (params == null || params.isEmpty()) {
				return this;
			}
			// Every value of a key becomes its own query parameter, so repeated keys are kept.
			for (Map.Entry<String, List<String>> entry : params.entrySet()) {
				for (String val : entry.getValue()) {
					webTarget = webTarget.queryParam(entry.getKey(), val);
				}
			}
			return this;
		}

		@Override
		public QueryParams pathParam(Object param) {
			// The value is added as a path segment through its String.valueOf text; null becomes
			// the segment "null".
			webTarget = webTarget.path(String.valueOf(param));
			return this;
		}

		@Override
		public PathParamStep subPath(IREST_PATH e) {
			webTarget = webTarget.path(e.getPath());
			return this;
		}

		@Override
		public SubPathStep path(IREST_PATH e) {
			System.out.println(currentClientConfiguration.getConfiguredClient());
			System.out.println(currentClientConfiguration.getTargetEndpoint());
			// A new target is built from the configuration's endpoint, dropping any path or query
			// set earlier on this chain's target.
			webTarget = currentClientConfiguration.getConfiguredClient()
					.target(currentClientConfiguration.getTargetEndpoint()).path(e.getPath());
			return this;
		}

		@Override
		public PathParamStep path(List<String> paths) {
			// A null or empty list leaves the target at the configuration's endpoint.
			if (paths == null || paths.isEmpty()) {
				return this;
			}
			webTarget = currentClientConfiguration.getConfiguredClient()
					.target(currentClientConfiguration.getTargetEndpoint()).path(paths.get(0));
			for (int i = 1; i < paths.size(); i++) {
				webTarget = webTarget.path(paths.get(i));
			}
			return this;
		}

	}
}
