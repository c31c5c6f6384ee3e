-- 服务表增加版本字段
alter table frame_service add serviceversion varchar(20);
GO
