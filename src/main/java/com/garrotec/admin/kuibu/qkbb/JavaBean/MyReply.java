/*
 * Carries the list of comments on the user's things. Each entry gives the commenter, the comment
 * text and time, and a post or album object picked by replytype. The entry type also has a
 * toString that leaves out the photo and both objects. Several fields have getters only, so they
 * are filled by direct field writes or stay at their defaults.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.List;

/**
 * The users/replylist answer: comments on my posts (replytype 1) and albums (replytype 2).
 */
public class MyReply {
    /**
     * Check meta before reading data; data is null until set, and an empty list is distinct from a
     * missing one.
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
     * Another MetaBean of the same shape, distinct from those in MyLikes and the other answers, so
     * none is interchangeable.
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

    public static class DataBean {
        /**
         * Getter only, so it is 0 unless a field write fills it, and 0 matches neither code in the
         * class comment.
         */
        private int replytype;
        /**
         * A long here, while MyLikes.DataBean keeps userid as text, so lining up the two lists by
         * user needs a conversion.
         */
        private long userid;
        private String nickname;
        private String photo;
        /**
         * content is the comment text as a String, unlike MyLikes, where content is the liked post
         * object.
         */
        private String content;
        private long createtime;
        /**
         * contentobj and albumobj have getters but no setters, so only a field write fills them;
         * replytype says which one to read, and both may be null.
         */
        private ContentobjBean contentobj;
        private AlbumobjBean albumobj;

        public int getReplytype() {
            return replytype;
        }

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public ContentobjBean getContentobj() {
            return contentobj;
        }

        public AlbumobjBean getAlbumobj() {
            return albumobj;
        }

        /**
         * Builds the text by concatenation, so a null nickname or content prints as null. Photo
         * and both objects are left out, so two entries that differ only there print the same. For
         * example, replytype 1, userid 5, nickname a, content hi and createtime 9 give
         * DataBean{replytype=1, userid=5, nickname='a', content='hi', createtime=9}.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "replytype=" + replytype +
                    ", userid=" + userid +
                    ", nickname='" + nickname + '\'' +
                    ", content='" + content + '\'' +
                    ", createtime=" + createtime +
                    '}';
        }

        /**
         * A full post: id, owner nickname and photo, position, media names, words, length, two
         * times, place and visibility, with contentid as a long.
         */
        public static class ContentobjBean {
            /**
             * A long, while MyLikes.ContentBean and MyContent hold contentid as text, so matching
             * a reply to a liked or own post needs Long.parseLong or String.valueOf.
             */
            private long contentid;
            private String nickname;
            private String userphoto;
            /**
             * Declared longitude first, the reverse of the other types. Callers go by getter name,
             * so when copying, take care not to swap the two.
             */
            private double longitude;
            private double latitude;
            private String photo;
            private String words;
            private String voice;
            private int medialength;
            private long createtime;
            private long realtime;
            private String place;
            private String video;
            private String thumbnail;
            private int publictype;

            public long getContentid() {
                return contentid;
            }

            public void setContentid(long contentid) {
                this.contentid = contentid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getUserphoto() {
                return userphoto;
            }

            public void setUserphoto(String userphoto) {
                this.userphoto = userphoto;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getWords() {
                return words;
            }

            public void setWords(String words) {
                this.words = words;
            }

            public String getVoice() {
                return voice;
            }

            public void setVoice(String voice) {
                this.voice = voice;
            }

            public int getMedialength() {
                return medialength;
            }

            public void setMedialength(int medialength) {
                this.medialength = medialength;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getRealtime() {
                return realtime;
            }

            public void setRealtime(long realtime) {
                this.realtime = realtime;
            }

            public String getPlace() {
                return place;
            }

            public void setPlace(String place) {
                this.place = place;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public int getPublictype() {
                return publictype;
            }

            public void setPublictype(int publictype) {
                this.publictype = publictype;
            }
        }

        /**
         * A short album holding only an id, type, owner id, cover, nickname and name; unlike
         * MyLikes.AlbumBean, it carries the owner's userid.
         */
        public static class AlbumobjBean {
            /**
             * A long, matching Album and MyLikes.AlbumBean, so an album id copies across without
             * conversion.
             */
            private long albumid;
            private int albumtype;
            /**
             * userid is a long, as in DataBean above, so it can be compared directly with the
             * commenter's userid.
             */
            private long userid;
            private String cover;
            private String nickname;
            private String albumname;

            public long getAlbumid() {
                return albumid;
            }

            public void setAlbumid(long albumid) {
                this.albumid = albumid;
            }

            public int getAlbumtype() {
                return albumtype;
            }

            public void setAlbumtype(int albumtype) {
                this.albumtype = albumtype;
            }

            public long getUserid() {
                return userid;
            }

            public void setUserid(long userid) {
                this.userid = userid;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAlbumname() {
                return albumname;
            }

            public void setAlbumname(String albumname) {
                this.albumname = albumname;
            }
        }
    }
}
