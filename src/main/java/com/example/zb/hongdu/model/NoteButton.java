package com.example.zb.hongdu.model;

/**
 * One note type button of the note toolbar; type is one of Miscellaneous.setNoteTypeImg's types.
 */
public class NoteButton {
    public String type;  //笔记类型

    public NoteButton(String type) {
        this.type = type;
    }
}
