/*
 * A plain holder whose values come only from its constructor. Any of them, including the boxed id,
 * may be null, and the package-private, non-final fields can still be changed by code in the same
 * package.
 */
package com.zenmebex.android.data.configuration;

/**
 * An author of application data, with an id, name, kind, link and photo.
 */
public class Author {

    Integer id;
    String name;
    String kind;
    String link;
    Image photo;

    public Author(Integer id, String name, String kind, String link, Image photo) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.link = link;
        this.photo = photo;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getLink() {
        return link;
    }

    public Image getPhoto() {
        return photo;
    }
}
