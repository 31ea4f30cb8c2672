-- Target tables of the persist jobs, as JdbcDao.genCreateScript logs them:
--   mysql -ubi -pbi < conf/persist.sql   (from 002_job)
CREATE DATABASE IF NOT EXISTS sparkrealtime;

-- ignite.dynamic.persist (dynamicPersist.properties): one column per field of ModuleClassSOMerge
CREATE TABLE IF NOT EXISTS sparkrealtime.so_merge (id bigint, SONumber bigint, SODate datetime, itemNumber text,
    amount double, description text, category text, grp_Code text, subcategory text, ctlg_Code text, brand text,
    recertified text, domain text);

-- ignite.persist.db.daily.report (dailyReport.properties)
CREATE TABLE IF NOT EXISTS sparkrealtime.daily_report (dt varchar(50), gmv float, domain varchar(200),
    category varchar(200), grp_code varchar(200), indate varchar(200));
