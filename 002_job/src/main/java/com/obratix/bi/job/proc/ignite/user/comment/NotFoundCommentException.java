/*
 * Checked exception that genModule throws when a comment has no "Q:" marker; the caller logs it as
 * a warning and moves on to the next item.
 */
package com.obratix.bi.job.proc.ignite.user.comment;

public class NotFoundCommentException extends Exception{
    
    private static final long serialVersionUID = 2168666540860571775L;

    public NotFoundCommentException(String message){
        super(message);
    }
    
    public NotFoundCommentException(String message, Throwable throwable){
        super(message,throwable);
    }
}
