/*
 * Runs a Requester chain through create, list, read, search by name, replace and delete on /items.
 * It targets the server at the address given as first argument, or at localhost:8080. Every call
 * starts from the defaultConfiguration put first. The final read asks for the id deleted just
 * before, so its error reply arrives as a CCRestException.
 */
package com.cc.rest.example;

import com.cc.rest.client.ClientConfiguration;
import com.cc.rest.client.ClientConfigurator;
import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;

/**
 * A whole chain against stubs/RestServer.java, the address given as first argument.
 */
public class Example {

	enum PATH implements IREST_PATH {
		ITEMS;

		@Override
		public String getPath() {
			return "items";
		}
	}

	public enum PARAM implements IPARAM {
		NAME;

		@Override
		public String getStringValue() {
			return "name";
		}
	}

	/**
	 * Public fields and a no-argument constructor let Jackson read Item from JSON and XML replies
	 * and write it into requests. The tests use it too.
	 */
	public static class Item {
		public Long id;
		public String name;

		public Item() {
		}

		public Item(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "Item " + id + " " + name;
		}
	}

	public static void main(String[] args) throws Exception {
		ClientConfigurator.clientConfigurations.put("defaultConfiguration",
				new ClientConfiguration(args.length > 0 ? args[0] : "http://localhost:8080"));

		// The ids come back in the replies, since the server assigns them. The path parameters
		// below use them.
		Item first = Requester.request().path(PATH.ITEMS).post(new Item("first")).getResponseObject(Item.class);
		Item second = Requester.request().path(PATH.ITEMS).post(new Item("second")).getResponseObject(Item.class);
		System.out.println("Posted: " + first + ", " + second);
		System.out.println("Listed: "
				+ Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).getResponseList(Item.class));
		System.out.println("Read: "
				+ Requester.request().path(PATH.ITEMS).pathParam(first.id).get(MEDIA_TYPE.JSON).getResponseObject(Item.class));
		System.out.println("Found: " + Requester.request().path(PATH.ITEMS).queryParam(PARAM.NAME, "second")
				.get(MEDIA_TYPE.JSON).getResponseList(Item.class));
		second.name = "renamed";
		System.out.println("Replaced: " + Requester.request().path(PATH.ITEMS).pathParam(second.id).put(second)
				.getResponseObject(Item.class));
		// first still prints with the values it had before the delete.
		System.out.println("Deleted: " + first + ", status "
				+ Requester.request().path(PATH.ITEMS).pathParam(first.id).delete().getResponse().getStatus());
		Requester.request().path(PATH.ITEMS).get(MEDIA_TYPE.JSON).prettyPrint();
		try {
			// first was deleted above, so this read is expected to fail.
			Requester.request().path(PATH.ITEMS).pathParam(first.id).get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
		} catch (CCRestException e) {
			System.out.println("Error: " + e.getRestError().getStatus() + " " + e.getRestError().getMessage());
		}
	}
}
