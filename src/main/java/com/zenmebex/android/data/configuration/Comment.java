/*
 * Holds one comment: its author, full and short text, the resource it was made on, and a creation
 * time kept as a raw string. The constructor sets only id, author and text, so a comment built
 * with it has null short text, resource and date fields, and isApproved returns false.
 */
package com.zenmebex.android.data.configuration;

public class Comment {

    Long id;
    Author author;
    String text;
    String short_text;
    Long resource_id;
    String resource_type;
    String resource_title;
    Boolean approved;
    String created_at;

    public Comment(Long commentId, Author author, String text) {
        this.id = commentId;
        this.author = author;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public Boolean isApproved() {
        return approved != null ? approved : false;
    }

    public Author getAuthor() {
        return author;
    }

    public String getShortText() {
        return short_text;
    }

    public String getText() {
        return text;
    }

    public Long getResourceId() {
        return resource_id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public String getResourceTitle() {
        return resource_title;
    }

    public String getCreatedAt() {
        return created_at;
    }

}
