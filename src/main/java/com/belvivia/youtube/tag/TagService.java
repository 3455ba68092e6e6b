/*
 * Fetches tag candidates over HTTP for the tag tab and hands them back through
 * TagController.updateUI. Each public fetch wraps its work in a BackgroundService. Its task builds
 * URLs from the injected configuration values, calls invokeYoutubeAPI and parses the JSON into a
 * tags field. Its finish passes that array to the controller only when task did not set isFailed.
 * Both steps report through StatusBarService, and any exception inside task becomes a status
 * message instead of reaching the caller.
 */
package com.belvivia.youtube.tag;

import com.belvivia.youtube.Permutation;
import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.Service;
import com.drishlent.dlite.annotation.Value;
import com.drishlent.dlite.service.BackgroundService;
import com.drishlent.dlite.service.StatusBarService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@Service
public class TagService {
    private final Logger	mLogger	= Logger.getLogger(TagService.class.getName());

    @Inject
    private StatusBarService	statusBarService;

    @Value("youtube.tag.url")
    private String	tagUrl;
    @Value("youtube.tag.part")
    private String	tagPart;
    @Value("youtube.tag.fields")
    private String	tagFields;
    @Value("youtube.api.key")
    private String	apiKey;
    @Value("youtube.search.url")
    private String	searchUrl;
    @Value("youtube.search.maxResults")
    private String	maxResults;

    /**
     * An encoded keyword variant is appended straight onto this value, so it has to end where the
     * search text belongs in the query.
     */
    @Value("youtube.search.predition.url")
    private String searchPredictionUrl;


    /**
     * Looks up one video by id and passes the tags from its snippet to the controller.
     */
    public void fetchVideoDetails(final String videoId, final TagController controller) {
        BackgroundService<String> callback = new BackgroundService<String>() {
            // Shared between the two callbacks: task fills tags and may set isFailed, and finish
            // reads both.
            JSONArray tags = null;
            boolean isFailed = false;


            @Override
            public void finish(String result) {
                // On failure finish does nothing more, so the status bar keeps the exception
                // message that task set.
                if(!isFailed) {
                    statusBarService.updateStatusMsg("Got Response Successfully");
                    controller.updateUI(tags);
                }
            }

            @Override
            public String task() throws Exception {
                statusBarService.initProgressBar();
                statusBarService.updateStatusMsg("Invoking Service.....");
                try {
                    // videoId is URL-encoded, so characters such as spaces or '&' stay in the id.
                    String 					targetURL 	= tagUrl + "?key=" + apiKey + "&id=" + URLEncoder.encode(videoId, StandardCharsets.UTF_8) + "&part=" + tagPart + "&fields=" + tagFields;
                    ByteArrayOutputStream 	result 		= invokeYoutubeAPI(targetURL);
                    String 					jsonResponse= result.toString("UTF-8");

                    JSONObject 				obj 		= new JSONObject(jsonResponse);
                    // Only the first element of items is read. An empty items array, or a snippet
                    // with no tags key, throws a JSON exception that the catch below turns into a
                    // failure.
                    JSONArray 				items 		= obj.getJSONArray("items");
                    JSONObject 				snippet 	= items.getJSONObject(0).getJSONObject("snippet");
                    String 					title 		= snippet.getString("title");

                    mLogger.info(title);
                    mLogger.info("----------------------------");

                    tags = snippet.getJSONArray("tags");
                    for(int i = 0 ; i < tags.length() ; i++) {
                        String tag = tags.getString(i);
                        mLogger.info(tag);
                    }
                } catch(Exception e) {
                    isFailed = true;
                    statusBarService.updateStatusMsg(e.getMessage());
                    e.printStackTrace();
                }
                // The returned value is not used, and the results travel through the tags field
                // instead.
                return null;
            }
        };
        callback.invoke();
    }


    /**
     * Builds keyword variants with Permutation and collects search predictions for each one.
     * includeHashTagSearchItem goes to putIntelligent unchanged.
     */
    public void fetchVideoDetailsByKeyword(final String keyWord, final TagController controller, final boolean includeHashTagSearchItem) {
        BackgroundService<String> callback = new BackgroundService<String>() {
            JSONArray tags = new JSONArray();
            boolean isFailed = false;


            @Override
            public void finish(String result) {
                if(!isFailed) {
                    statusBarService.updateStatusMsg("Got Response Successfully");
                    controller.updateUI(tags);
                }
            }

            @Override
            public String task() throws Exception {
                statusBarService.initProgressBar();
                statusBarService.updateStatusMsg("Invoking Service.....");
                try {
                    // Intelligent permutation section
                    Set<String> tagSet = new HashSet<>();
                    Permutation permutation = new Permutation();
                    List<String> results = permutation.putIntelligent(keyWord, includeHashTagSearchItem);
                    for(String result: results) {
                        // Keep the keyword itself in lower case
                        String resultLowerCase = result.toLowerCase();
                        tagSet.add(resultLowerCase.trim());
                        // The variant is URL-encoded, with spaces as %20, so reserved characters
                        // such as '&', '#' or '%' stay in the query.
                        String keyWordAlt = URLEncoder.encode(result, StandardCharsets.UTF_8).replace("+", "%20");

                        // Invoke the search prediction end point
                        String searchPredictionTargetURL = searchPredictionUrl + keyWordAlt;
                        ByteArrayOutputStream searchResult = invokeYoutubeAPI(searchPredictionTargetURL);
						String searchResponse = searchResult.toString("UTF-8");

						// Keeps the text from the first '[' up to, but not including, the last
						// character, so "f([1,[]])" becomes "[1,[]]". A response with no '[' gives
						// indexOf -1, substring throws, and the whole search is marked failed.
						searchResponse  = searchResponse.substring(searchResponse.indexOf("["), searchResponse.length()-1);
		                JSONArray 	searchObj 	= new JSONArray(searchResponse);
		                // Element 1 has to be an array of arrays whose element 0 is a suggestion
		                // string. Each suggestion is added as it is, without lower-casing.
		                JSONArray  searchItems = searchObj.getJSONArray(1);
		                for(int i = 0 ; i < searchItems.length() ; i++) {
							JSONArray searchItem	= searchItems.getJSONArray(i);
		                    String tag = searchItem.getString(0);
		                    tagSet.add(tag);
		                }
                    }

                    // Iterate over the set
                    for (String tag : tagSet){
                        // Tags are copied out only after every variant has succeeded. An exception
                        // on any variant sets isFailed, and the tags gathered so far are never
                        // shown.
                        tags.put(tag);
                    }
                } catch(Exception e) {
                    isFailed = true;
                    statusBarService.updateStatusMsg(e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }
        };
        callback.invoke();
    }


    /**
     * Sends a GET with Accept: application/json and returns the whole body buffered in memory. Any
     * status other than 200 throws a RuntimeException carrying the code, which the callers' catch
     * blocks show as a status message.
     */
    private ByteArrayOutputStream invokeYoutubeAPI (String targetURL) throws MalformedURLException, IOException, ProtocolException {
        URL 						url 	= new URL(targetURL);
        HttpURLConnection 			conn 	= (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Failed : HTTP error code : "+ conn.getResponseCode());
            }

            ByteArrayOutputStream 		result 	= new ByteArrayOutputStream();
            byte[] 						buffer 	= new byte[1024];
            // The stream is closed, and the connection released, on both paths.
            try (InputStream in = conn.getInputStream()) {
                // Reads in 1024-byte chunks until read returns -1, writing only the bytes actually
                // read each time.
                for (int length; (length = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, length);
                }
            }
            return result;
        } finally {
            // Runs after both the return and a throw, so the connection is released on every path,
            // including the non-200 one.
            conn.disconnect();
        }
    }

    /**
     * Searches videos by keyword, fetches each result's tags by id and keeps the tags that contain
     * the keyword, ignoring case, after "%20" has been read as a space. For "red%20car", the tag
     * "Red Car Racing" is kept and "Red Bike" is dropped.
     */
    public void fetchVideoDetailsByKeyword_backup (final String keyWord, final TagController controller) {
        BackgroundService<String> callback = new BackgroundService<String>() {
            JSONArray tags = new JSONArray();
            boolean isFailed = false;


            @Override
            public void finish(String result) {
                if(!isFailed) {
                    statusBarService.updateStatusMsg("Got Response Successfully");
                    controller.updateUI(tags);
                }
            }

            @Override
            public String task() throws Exception {
                statusBarService.initProgressBar();
                statusBarService.updateStatusMsg("Invoking Service.....");
                try {
                    String 					targetURL 	= searchUrl + "?key=" + apiKey + "&maxResults=" + maxResults + "&q=" + URLEncoder.encode(keyWord.replaceAll("%20", " "), StandardCharsets.UTF_8);
                    ByteArrayOutputStream 	searchResult 		= invokeYoutubeAPI(targetURL);
                    String 					searchResponse= searchResult.toString("UTF-8");
                    JSONObject 				searchObj 	= new JSONObject(searchResponse);
                    JSONArray  				searchItems = searchObj.getJSONArray("items");
                    // Every search item needs an id object with a videoId string, and an item
                    // without one throws and ends the whole search as failed.
                    for(int i = 0 ; i < searchItems.length() ; i++) {
                        JSONObject searchItem		= searchItems.getJSONObject(i).getJSONObject("id");
                        String videoId = searchItem.getString("videoId");

                        targetURL 	= tagUrl + "?key=" + apiKey + "&id=" + videoId + "&part=" + tagPart + "&fields=" + tagFields;
                        ByteArrayOutputStream 	result 		= invokeYoutubeAPI(targetURL);
                        String 					jsonResponse= result.toString("UTF-8");

                        JSONObject 				obj 		= new JSONObject(jsonResponse);
                        JSONArray 				items 		= obj.getJSONArray("items");
                        JSONObject 				snippet 	= items.getJSONObject(0).getJSONObject("snippet");
                        snippet.getString("title");

                        mLogger.info("----------------------------");
                        // A video whose snippet has no tags only has its exception printed here,
                        // and the loop moves on to the next video.
                        try {
                            JSONArray videoTags = snippet.getJSONArray("tags");
                            for(int j = 0 ; j < videoTags.length() ; j++) {
                                String tag = videoTags.getString(j);
                                String tagLowerCase = tag.toLowerCase();
                                String keyWordLowerCase = keyWord.replaceAll("%20", " ").toLowerCase();
                                if(tagLowerCase.indexOf(keyWordLowerCase) >= 0) {
                                    tags.put(tag);
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch(Exception e) {
                    isFailed = true;
                    statusBarService.updateStatusMsg(e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }
        };
        callback.invoke();
    }
}
