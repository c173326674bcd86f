/*
 * Uploads a text file as a connector resource in collection "res" through a multipart POST, then
 * lists it with its size, reads it back as plain text and deletes it. The upload helper builds the
 * form and posts it with the shared Jersey client to the same base URL the JSON calls use.
 */
package com.ixsadex.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.StreamDataBodyPart;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * A connector's resource files: upload, list, get, delete.
 */
public class ResourcesTest {
  @Test
  public void uploadsListsGetsAndDeletes() throws Exception {
    TestService s = TestService.get();
    // A successful upload answers 204.
    assertEquals(204, upload(s, "lucid.mock", "words.txt", "alpha\nbravo\n").getStatus());
    List<Object> list = s.list("GET", "/plugins/lucid.mock/resources?collection=res", null, 200);
    assertEquals(1, list.size());
    assertEquals("words.txt", ((Map<?, ?>) list.get(0)).get("name"));
    // The size is a string of the byte count: "alpha\n" plus "bravo\n" is 6 + 6 = 12.
    assertEquals("12", ((Map<?, ?>) ((Map<?, ?>) list.get(0)).get("params")).get("size"));
    // The file is read with a plain client GET, since its body is text and not JSON.
    assertEquals("alpha\nbravo\n", s.client.resource(s.base + "/plugins/lucid.mock/resources/words.txt?collection=res").get(String.class));
    s.call("DELETE", "/plugins/lucid.mock/resources/words.txt?collection=res", null, 204, new TypeReference<Object>() { });
    assertTrue(s.list("GET", "/plugins/lucid.mock/resources?collection=res", null, 200).isEmpty());
  }

  @Test
  public void uploadToAnUnknownConnectorFails() throws Exception {
    // An upload to a connector that isn't loaded answers 500.
    assertEquals(500, upload(TestService.get(), "no.such", "x.txt", "x").getStatus());
  }

  private static ClientResponse upload(TestService s, String connector, String name, String text) throws Exception {
    FormDataMultiPart form = new FormDataMultiPart();
    // The form part is named "file"; the name is both the part's file name and the last path
    // segment.
    form.bodyPart(new StreamDataBodyPart("file", new ByteArrayInputStream(text.getBytes("UTF-8")), name));
    return s.client.resource(s.base + "/plugins/" + connector + "/resources/" + name + "?collection=res")
        .type(MediaType.MULTIPART_FORM_DATA_TYPE).post(ClientResponse.class, form);
  }
}
