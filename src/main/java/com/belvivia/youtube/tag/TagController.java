/*
 * Runs a JavaFX tab that collects candidate tags in a left list and lets the user move chosen ones
 * into a sorted right list. The fetch handlers pass the text field to TagService, which calls back
 * into updateUI to append its results to the left list. Moves go through leftTagAction and
 * rightTagAction, which share the rightTagAll set and rebuild the right list from it each time.
 * The copy handlers join right-list tags with ", " onto the system clipboard, and updateCharLength
 * shows the length of that joined text after each move or clear.
 */
package com.belvivia.youtube.tag;

import com.drishlent.dlite.EmbeddedController;
import com.drishlent.dlite.annotation.Inject;
import com.drishlent.dlite.annotation.UIController;
import com.drishlent.dlite.annotation.UITabIndex;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;

@UIController(fxmlPath = "com/belvivia/youtube/tag/tag-layout.fxml")
@UITabIndex(2)
public class TagController implements EmbeddedController, Initializable {
    @Inject
    private TagService tagService;
    @FXML
    private TextField videoId;
    @FXML
    private ListView<String> tagList;
    @FXML
    private Label lengthChar;
    @FXML
    private ListView<String> finalList;
    @FXML
    private CheckBox asHashTags;

    /**
     * Holds every tag now shown in the right list and is the only source the right list is rebuilt
     * from. Because it is a set, a tag moved twice appears once, but matching is case-sensitive,
     * so "Tag" and "tag" both stay.
     */
    private Set<String> rightTagAll;

    /**
     * Its selected text picks the fetch mode in fetchVideoDetails, and only the exact value "Video
     * Id" selects a lookup by id.
     */
    @FXML
    private ComboBox<String> actionId;

    @Override
    public Node createNodeIfFxmlNotExist() {
        System.out.println("createNodeIfFxmlNotExist");
        return null;
    }

    @Override
    public Button getToolbarButton() {
        System.out.println("getToolbarButton");
        return new Button("Tag");
    }

    @Override
    public void init() {
        System.out.println("init");
    }

    @Override
    public void setStage(Stage stage) {
        System.out.println("setStage");

    }

    /**
     * Called to initialize a controller after its root element has been
     * completely processed.
     *
     * @param location
     *            The location used to resolve relative paths for the root
     *            object, or <tt>null</tt> if the location is not known.
     * @param resources
     *            The resources used to localize the root object, or
     *            <tt>null</tt> if the root object was not localized.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        System.out.println("XXXXXXXXXXXXXXXXXXXxxxx");
        // Has to exist before any move or clear handler runs, since leftTagAction, rightTagAction
        // and clearBtnAction use it without a null check.
        rightTagAll = new HashSet<>();
    }

    @FXML
    protected void fetchVideoDetails(ActionEvent event) {
        // Several buttons share this handler, and they are told apart by matching this toString
        // text below.
        String source = event.getSource().toString();
        String action = actionId.getSelectionModel().getSelectedItem();
        // Any other action, including no selection (null), falls to keyword search. The flag
        // passed on is false when the source text contains "tagSearch" and true otherwise.
        if("Video Id".equals(action)) {
            tagService.fetchVideoDetails(videoId.getText(), this);
        } else {
            if(source.contains("tagSearch")) {
                tagService.fetchVideoDetailsByKeyword(videoId.getText(), this, false);
            } else {
                tagService.fetchVideoDetailsByKeyword(videoId.getText(), this, true);
            }
        }
        // Multiple selection is switched on only once a fetch has been started, so that the copy
        // and move actions can then take several tags at once.
        tagList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        finalList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @FXML
    protected void copyFromLeft(ActionEvent event) {
        // The live selection is passed on, and leftTagAction copies it before it removes any
        // items.
        ObservableList<String> leftTags = tagList.getSelectionModel().getSelectedItems();
        leftTagAction(leftTags);
        updateCharLength();
    }

    @FXML
    protected void copyFromRight(ActionEvent event) {
        ObservableList<String> rightTags = finalList.getSelectionModel().getSelectedItems();
        rightTagAction(rightTags);
        updateCharLength();
    }

    @FXML
    protected void copyBtnAction(ActionEvent event) {
        Clipboard systemClipboard = Clipboard.getSystemClipboard();
        // Only the selected right-list tags are copied, joined by ", " with no trailing separator.
        // For ["a","b"] the clipboard gets "a, b", and an empty selection puts an empty string
        // there.
        ObservableList<String> tags = finalList.getSelectionModel().getSelectedItems();
        ClipboardContent content = new ClipboardContent();
        StringBuilder builder = new StringBuilder();
        for(int i = 0 ; i < tags.size() ; i++) {
        	String tag = tags.get(i);
            builder.append(tag);
            if(i!=tags.size()-1) {
                builder.append(", ");
            }
        }
        content.putString(builder.toString());
        systemClipboard.setContent(content);
    }

    @FXML
    protected void copyAllBtnActionWithComma(ActionEvent event) {
        Clipboard systemClipboard = Clipboard.getSystemClipboard();
        ObservableList<String> tags = finalList.getItems();
        ClipboardContent content = new ClipboardContent();
        StringBuilder builder = new StringBuilder();
        // The hashtag form strips only space characters and then prefixes "#", so "red car" and
        // "blue" give "#redcar, #blue".
        if(asHashTags.isSelected()) {
            for(int i = 0 ; i < tags.size() ; i++) {
            	String tag = tags.get(i);
                tag = tag.replace(" ", "");
                tag = "#" + tag;
                builder.append(tag);
                if(i!=tags.size()-1) {
                    builder.append(", ");
                }
            }
        } else {
            for(int i = 0 ; i < tags.size() ; i++) {
            	String tag = tags.get(i);
                builder.append(tag);
                if(i != tags.size()-1) {
                    builder.append(", ");
                }
            }
        }
        content.putString(builder.toString());
        systemClipboard.setContent(content);
    }

    @FXML
    protected void clearBtnAction(ActionEvent event) {
        String source = event.getSource().toString();
        ObservableList <String> items = FXCollections.observableArrayList();
        // A source whose text contains "Clear^" empties only the left list. Any other source
        // empties the right list, its backing set and the length label.
        if(source.contains("Clear^")) {
            tagList.setItems(items);
        } else {
            finalList.setItems(items);
            finalList.refresh();
            // The set is cleared as well, or the next move would rebuild the right list with the
            // old tags still in it.
            rightTagAll.clear();
            updateCharLength();
        }
    }

    @FXML
    public void copyMouseDoubleClick(MouseEvent mouseEvent) {
        String source = mouseEvent.getSource().toString();
        // Only a primary-button double click acts, and the list is chosen by matching the source
        // text against "tagList" and "finalList".
        if (mouseEvent.getButton().equals(MouseButton.PRIMARY) && mouseEvent.getClickCount() == 2) {
            if(source.contains("tagList")) {
                ObservableList<String> leftTags = tagList.getSelectionModel().getSelectedItems();
                leftTagAction(leftTags);
                updateCharLength();
            } else if(source.contains("finalList")) {
                ObservableList<String> rightTags = finalList.getSelectionModel().getSelectedItems();
                rightTagAction(rightTags);
                updateCharLength();
            }
        }
    }

    public void updateUI(JSONArray tags) {
        if(tags != null) {
            // Fetched tags are appended after the existing left items and duplicates are kept.
            // With 2 items shown and 3 fetched, the array has 5 slots and the fetched tags fill
            // indices 2 to 4. A null array leaves the list untouched.
            String [] data = new String [tags.length()+tagList.getItems().size()];
            for(int i = 0 ; i < tagList.getItems().size() ; i++) {
            	String tag = tagList.getItems().get(i);
                data[i] = tag;
            }
            for(int i = 0 ; i < tags.length() ; i++) {
                String tag = tags.getString(i);
                data[i+tagList.getItems().size()] = tag;
            }
            ObservableList<String> items = FXCollections.observableArrayList (data);
            tagList.setItems(items);
        }
    }

    /**
     * Counts the characters of the right list joined with ", ". For ["ab","cde"] the text is "ab,
     * cde", so the label shows 7, and an empty list shows 0.
     */
    private void updateCharLength() {
        ObservableList<String> tags = finalList.getItems();
        StringBuilder builder = new StringBuilder();
        for(int i = 0 ; i < tags.size() ; i++) {
        	String tag = tags.get(i);
            builder.append(tag);
            if(i!=tags.size()-1) {
                builder.append(", ");
            }
        }
        lengthChar.setText(builder.length()+"");
    }

    /**
     * Each selected tag loses one occurrence from the left list (List.remove removes the first
     * match) and is added to rightTagAll. The right list is then replaced by a case-insensitively
     * sorted view of the whole set.
     */
    private void leftTagAction(ObservableList<String> leftTags) {
        ObservableList <String> tags = FXCollections.observableArrayList();
        // copy first: removing items from tagList changes its selection while iterating
        for(String leftTag : new ArrayList<>(leftTags)) {
            tagList.getItems().remove(leftTag);
            rightTagAll.add(leftTag);
        }
        // Merging in the items already shown keeps the set and the right list in step, and since
        // it is a set those tags are not doubled.
        rightTagAll.addAll(finalList.getItems());
        for(String item : rightTagAll) {
            tags.add(item);
        }

        // A SortedList cannot be edited directly, so every move rebuilds it from rightTagAll
        // instead of changing finalList's items.
        SortedList<String> sortedTag = new SortedList(tags, new Comparator<String>() {
            public int compare(String s,String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });
        finalList.setItems(sortedTag);
        tagList.refresh();
        finalList.refresh();
    }

    /**
     * Each selected right tag leaves rightTagAll and is appended to the end of the left list, with
     * no check for a copy already there. The right list is then rebuilt, sorted, from what remains
     * in the set.
     */
    private void rightTagAction(ObservableList<String> rightTags) {
        ObservableList <String> tags = FXCollections.observableArrayList();
        // The live selection can be iterated here because finalList's items are only replaced
        // after this loop ends.
        for(String rightTag : rightTags) {
            rightTagAll.remove(rightTag);
            tagList.getItems().add(rightTag);
        }
        for(String item : rightTagAll) {
            tags.add(item);
        }

        SortedList<String> sortedTag = new SortedList(tags, new Comparator<String>() {
            public int compare(String s,String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });
        finalList.setItems(sortedTag);
        tagList.refresh();
        finalList.refresh();
    }
}
