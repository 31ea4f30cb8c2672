CREATE DATABASE IF NOT EXISTS sparkrealtime;

-- A root item has parent ''
CREATE TABLE IF NOT EXISTS sparkrealtime.ctlg_list (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    parent VARCHAR(64) NOT NULL DEFAULT '',
    type VARCHAR(64)
);
