/*
 * Carries the list of likes on the user's things, each entry naming who liked, when, and either
 * the liked post or the liked album. An entry's liketype tells which of content and album to read,
 * but nothing here makes sure the other one is null or that the matching one is set. State lives
 * only in meta, data and the fields of the nested types.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.List;

/**
 * The users/likelist answer: likes on my posts (liketype 1) and albums (liketype 2).
 */
public class MyLikes {
    /**
     * Read meta before data: code carries the status, and data stays null when the answer has no
     * list.
     */
    private MetaBean meta;
    private List<DataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Same shape as the MetaBean of the other answers but a separate type, so one cannot be
     * assigned to another.
     */
    public static class MetaBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * One like: who gave it (userid, nickname, photo), when, and a content or album object chosen
     * by liketype.
     */
    public static class DataBean {
        /**
         * Getter only, so it stays 0 unless a field write fills it, and 0 matches neither code
         * named in the class comment.
         */
        private int liketype;
        private String photo;
        private String nickname;
        private long createtime;
        /**
         * userid is text here but a long in MyReply.DataBean, so ids from the two answers cannot
         * be compared without parsing.
         */
        private String userid;
        /**
         * content is expected for liketype 1 and album for liketype 2. Either can be null, and
         * both getters return what was stored without checks.
         */
        private ContentBean content;
        private AlbumBean album;

        public int getLiketype() {
            return liketype;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public AlbumBean getAlbum() {
            return album;
        }

        public void setAlbum(AlbumBean album) {
            this.album = album;
        }

        /**
         * A trimmed post holding only an id and media names, with no position or times, unlike
         * MyContent.
         */
        public static class ContentBean {
            /**
             * contentid is a String here, as in MyContent, but a long in MyReply's ContentobjBean.
             */
            private String contentid;
            private String photo;
            private String video;
            private String voice;
            private String words;
            private String thumbnail;

            public String getContentid() {
                return contentid;
            }

            public void setContentid(String contentid) {
                this.contentid = contentid;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public String getVoice() {
                return voice;
            }

            public void setVoice(String voice) {
                this.voice = voice;
            }

            public String getWords() {
                return words;
            }

            public void setWords(String words) {
                this.words = words;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }
        }

        /**
         * Holds Album's fields except photo, liked, totallike, userid and likes, so it cannot be
         * passed where an Album is needed, and turning it into one takes a field-by-field copy.
         */
        public static class AlbumBean {
            /**
             * A long like Album's albumid, so ids match across the two without conversion.
             */
            private long albumid;
            private int publictype;
            private String albumname;
            private int albumtype;
            /**
             * begintime, createtime and endtime have no unit or order rule here, and nothing
             * checks that the span is ordered.
             */
            private long begintime;
            private long createtime;
            private long endtime;
            private String cover;
            /**
             * A missing position reads as 0.0, which is a real coordinate and cannot be told from
             * a true 0.
             */
            private double latitude;
            private double longitude;
            private String nickname;
            /**
             * provicecode has the same name and type as in Album, so a copy between the two can go
             * name to name.
             */
            private String provicecode;
            private String signature;

            public long getAlbumid() {
                return albumid;
            }

            public void setAlbumid(long albumid) {
                this.albumid = albumid;
            }

            public int getPublictype() {
                return publictype;
            }

            public void setPublictype(int publictype) {
                this.publictype = publictype;
            }

            public String getAlbumname() {
                return albumname;
            }

            public void setAlbumname(String albumname) {
                this.albumname = albumname;
            }

            public int getAlbumtype() {
                return albumtype;
            }

            public void setAlbumtype(int albumtype) {
                this.albumtype = albumtype;
            }

            public long getBegintime() {
                return begintime;
            }

            public void setBegintime(long begintime) {
                this.begintime = begintime;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getEndtime() {
                return endtime;
            }

            public void setEndtime(long endtime) {
                this.endtime = endtime;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getProvicecode() {
                return provicecode;
            }

            public void setProvicecode(String provicecode) {
                this.provicecode = provicecode;
            }

            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }
        }
    }
}
